// Stand-in for the NetEase URS login SDK (com.netease.loginapi.util.json): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.util.json;

import com.google.gson.Gson;

public final class SJson {
    private static final Gson GSON = new Gson();

    private SJson() {
    }

    public static String toJson(Object o) {
        return o instanceof String ? (String) o : GSON.toJson(o);
    }
}
