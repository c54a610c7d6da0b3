package com.netease.mam.agent.android.instrumentation;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Builds OkHttp clients and calls for the app in place of the direct OkHttp calls.
 */
public class OkHttp3Instrumentation {

    public static OkHttpClient build(OkHttpClient.Builder builder) {
        return builder.build();
    }

    public static Call newCall(OkHttpClient client, Request request) {
        return client.newCall(request);
    }
}
