/*
 * Callback that hands implementers the Throwable object itself, not a description.
 */
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
    public void onJavaCrash(Throwable ex);
}
