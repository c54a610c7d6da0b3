/*
 * Sets the User-agent header from HTHttpConstants on each outgoing request, replacing any existing
 * value, and passes the rebuilt request on.
 */
package com.netease.huatian.service.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 共用请求拦截处理
 * 
 */
public class CommonHttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        builder.header("User-agent", HTHttpConstants.getUserAgent());
        return chain.proceed(builder.build());
    }
}
