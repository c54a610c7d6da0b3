// Stand-in for the NetEase URS login SDK (com.netease.loginapi.library): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.library;

/** A response read as plain text. */
public class URSTextResponse {
    public String text;
}
