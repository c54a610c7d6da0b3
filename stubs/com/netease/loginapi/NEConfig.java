// Stand-in for the NetEase URS login SDK (com.netease.loginapi): the request plumbing its first-commit URSHttp
// builders name; no first-commit code sends through it.
package com.netease.loginapi;

public final class NEConfig {
    private static boolean https = true;

    private NEConfig() {
    }

    public static boolean https() {
        return https;
    }
}
