/*
 * Lazily created singleton that runs a request synchronously through NetCenter.execute and passes
 * the result, even when it is null, to the request's onResponse.
 */
package com.netease.androidcrashhandler.net;

import com.netease.androidcrashhandler.util.LogUtils;

public class NetProxy {
    private static NetProxy instance = null;
    private NetProxy () {}

    public static  NetProxy getInstance () {
        if (instance == null) {
            instance = new NetProxy();
        }

        return instance;
    }

    public void sendRequest (NetRequest request) {
        LogUtils.d("trace", "NetProxy [sendRequest]");
        request.onResponse(NetCenter.execute(request));
    }
}
