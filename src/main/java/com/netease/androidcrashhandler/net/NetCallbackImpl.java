/*
 * Callback type that takes an integer result code and a title string.
 */
package com.netease.androidcrashhandler.net;

public interface NetCallbackImpl {
    public void onResult(int resultCode, String title);
}
