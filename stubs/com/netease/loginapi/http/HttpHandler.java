// Stand-in for the NetEase URS login SDK (com.netease.loginapi.http): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.http;

/** Handles what a request answers; the default keeps the answer as it is. */
public class HttpHandler {
    public Object handle(Object response) {
        return response;
    }
}
