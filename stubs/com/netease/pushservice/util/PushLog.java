// Stand-in for the NetEase push service client (com.netease.pushservice.util): the push service app and its server are
// not here, so register/bind/unbind answer their handlers with "service unavailable" (503) and
// no message arrives unless a broadcast delivers one.
package com.netease.pushservice.util;

import android.util.Log;

public final class PushLog {
    private PushLog() {
    }

    public static String getTag(Class<?> c) {
        return "PushService-" + c.getSimpleName();
    }

    public static void debug(String tag, String msg) { Log.d(tag, msg); }

    public static void error(String tag, String msg) { Log.e(tag, msg); }

    public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
