/*
 * Immutable pairing of a sent request with its HTTP status code and response body stream, all
 * fixed in the constructor. The stream is handed over as given, open or not, and nothing here
 * reads or closes it.
 */
package com.netease.androidcrashhandler.net;

import java.io.InputStream;

/**
 * The HTTP code and body stream of one sent request.
 */
public class NetResponse {
    private final int code;
    private final NetRequest request;
    private final InputStream inputStream;

    public NetResponse(int code, NetRequest request, InputStream inputStream) {
        this.code = code;
        this.request = request;
        this.inputStream = inputStream;
    }

    public int getCode() {
        return code;
    }

    public NetRequest getRequest() {
        return request;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
