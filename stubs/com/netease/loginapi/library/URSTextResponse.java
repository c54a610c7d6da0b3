// Stand-in for the NetEase URS login SDK (com.netease.loginapi.library): the request plumbing its first-commit URSHttp
// builders name; no first-commit code sends through it.
package com.netease.loginapi.library;

/** A response read as plain text. */
public class URSTextResponse {
    public String text;
}
