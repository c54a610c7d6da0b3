/*
 * Callback receiving an integer event code paired with a text string.
 */
package com.netease.androidcrashhandler.callback;

public interface NTEventOccurCallBack {
    public void onEventOccur(int eventCode,String info);
}
