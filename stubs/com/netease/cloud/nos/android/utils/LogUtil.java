// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos), under the short names the code
// calls: a small working client that uploads to the address in the system property
// "huatian.nos.server" (default http://127.0.0.1:8088/nos; see WanAccelerator for the requests).
package com.netease.cloud.nos.android.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    /** The log tag of a class. */
    public static String a(Class<?> c) {
        return "NOS-" + c.getSimpleName();
    }

    /** Logs a debug line. */
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
