/*
 * Callback that receives the outcome of FFActivity's overlay-permission request.
 */
package com.netease.huatian.phone.window.toast;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
