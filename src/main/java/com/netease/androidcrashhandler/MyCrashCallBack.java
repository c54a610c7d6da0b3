/*
 * Callback with one no-argument void method; implementers receive no crash details.
 */
package com.netease.androidcrashhandler;

public interface MyCrashCallBack {
    public void onCrash();
}
