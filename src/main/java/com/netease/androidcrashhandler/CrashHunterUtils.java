/*
 * Wraps android.util.Log so that debug, verbose and info output is written only while isDebug is
 * set, while warnings and errors are always logged; isDebug starts true and nothing here changes
 * it.
 */
package com.netease.androidcrashhandler;

import android.util.Log;

public class CrashHunterUtils {

    private static final String TAG = "Util";
    private static boolean isDebug = true;

    public static void d(String Tag, String info) {
        if (CrashHunterUtils.isDebug()) {
            Log.d(Tag, info);
        }
    }

    public static void v(String Tag, String info) {
        if (CrashHunterUtils.isDebug()) {
            Log.v(Tag, info);
        }
    }

    public static void i(String Tag, String info) {
        if (CrashHunterUtils.isDebug()) {
            Log.i(Tag, info);
        }
    }

    public static void w(String Tag, String info) {
        Log.w(Tag, info);
    }

    public static void e(String Tag, String info) {
        Log.e(Tag, info);
    }

    private static boolean isDebug() {
        return isDebug;
    }

}
