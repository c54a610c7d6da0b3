// Stand-in for the NetEase URS login SDK (com.netease.loginapi.http.impl): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.http.impl;

import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.HttpComms;

public class AsyncHttpCommsImpl implements AsyncHttpComms {
    private final HttpComms sync;
    private final Object builder;

    /** builder: the URSHttp builder that made it. */
    public AsyncHttpCommsImpl(HttpComms sync, Object builder) {
        this.sync = sync;
        this.builder = builder;
    }
}
