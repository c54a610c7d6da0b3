// Stand-in for the old Sina Weibo SDK (com.weibo.net), under the short names the code calls. Weibo's servers are not reachable from here, so every request answers RequestListener.b with an error.
package com.weibo.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
    private final Map<String, String> values = new LinkedHashMap<>();

    /** Adds a parameter. */
    public void a(String key, String value) {
        values.put(key, value);
    }
}
