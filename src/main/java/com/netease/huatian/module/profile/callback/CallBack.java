/*
 * Declares a single no-argument callback used to signal that some work has finished.
 */
package com.netease.huatian.module.profile.callback;

public interface CallBack {

     void onComplete();
}
