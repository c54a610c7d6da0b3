// Stand-in for the NetEase push SDK (com.netease.push.utils): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.push.utils;

import android.util.Log;

public final class PushLog {
    private PushLog() {
    }

    public static String getTag(Class<?> c) {
        return "NGPush-" + c.getSimpleName();
    }

    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void i(String tag, String msg) { Log.i(tag, msg); }

    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
