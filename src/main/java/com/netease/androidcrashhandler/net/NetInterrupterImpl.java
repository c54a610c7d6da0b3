/*
 * Hook that NetCenter calls during a POST, with an empty URL and the output stream.
 */
package com.netease.androidcrashhandler.net;

public interface NetInterrupterImpl {
    void onInterrupt(String url, Object result);
}
