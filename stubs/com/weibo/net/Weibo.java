// Stand-in for the old Sina Weibo SDK (com.weibo.net), under the short names the code calls. Weibo's servers are not reachable from here, so every request answers RequestListener.b with an error.
package com.weibo.net;

public class Weibo {
    /** The API's base address. */
    public static final String c = "https://api.weibo.com/2/";

    private static final Weibo INSTANCE = new Weibo();

    /** The single instance. */
    public static Weibo d() {
        return INSTANCE;
    }
}
