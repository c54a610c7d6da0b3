package com.netease.huatian.http.core.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns an unchecked exception thrown while a call runs (a bad header, a failing interceptor)
 * into an IOException, so that the call fails through its callback instead of killing OkHttp's
 * dispatcher thread.
 */
public class NetExceptionHandlerInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
