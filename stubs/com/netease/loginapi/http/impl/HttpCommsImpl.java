// Stand-in for the NetEase URS login SDK (com.netease.loginapi.http.impl): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.http.impl;

import com.netease.loginapi.http.HttpComms;
import com.netease.urs.android.http.HttpConfig;

public class HttpCommsImpl implements HttpComms {
    private final Object builder;
    private HttpConfig config;

    /** builder: the URSHttp builder that made it. */
    public HttpCommsImpl(Object builder) {
        this.builder = builder;
    }

    @Override
    public void setHttpConfig(HttpConfig config) {
        this.config = config;
    }
}
