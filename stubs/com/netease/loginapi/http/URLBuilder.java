// Stand-in for the NetEase URS login SDK (com.netease.loginapi.http): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.http;

public interface URLBuilder {
    String build(String protocol, String path);
}
