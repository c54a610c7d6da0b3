// Stand-in for the NetEase push service client (com.netease.pushservice.log): the push service app and its server are
// not here, so register/bind/unbind answer their handlers with "service unavailable" (503) and
// no message arrives unless a broadcast delivers one.
package com.netease.pushservice.log;

import android.util.Log;

public final class PushLog {
    private PushLog() {
    }

    public static String getTag(Class<?> c) {
        return "PushService-" + c.getSimpleName();
    }

    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void i(String tag, String msg) { Log.i(tag, msg); }

    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
