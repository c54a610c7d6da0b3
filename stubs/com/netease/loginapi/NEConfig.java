// Stand-in for the NetEase URS login SDK (com.netease.loginapi): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi;

public final class NEConfig {
    private static boolean https = true;

    private NEConfig() {
    }

    public static boolean https() {
        return https;
    }
}
