/*
 * Receives a request's NetResponse; NetProxy passes it even when it is null.
 */
package com.netease.androidcrashhandler.net;

public interface NetResponseImpl {
    void onResponse(NetResponse response);
}
