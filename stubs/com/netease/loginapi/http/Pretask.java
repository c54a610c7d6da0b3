// Stand-in for the NetEase URS login SDK (com.netease.loginapi.http): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.http;

/** Runs before a request; false stops it. */
public interface Pretask {
    boolean run();
}
