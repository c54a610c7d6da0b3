/*
 * Callback with one no-argument void method, carrying no data to implementers.
 */
package com.netease.androidcrashhandler.callback;

public interface IPrePostCallBack {
    public void onPrePost();
}
