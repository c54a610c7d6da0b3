package com.netease.androidcrashhandler.util;

import android.util.Log;

/**
 * Log output of the crash hunter; debug lines only while debugging is on.
 */
public class LogUtils {
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
