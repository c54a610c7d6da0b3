/*
 * Writes the extension's log lines under one tag; debug and info lines are dropped unless the
 * debug flag is on, while warnings and errors are always written.
 */
package com.netease.android.extension.util;

import android.util.Log;

/**
 * Log of the SDK extension; debug and info lines only while debugging is on.
 */
public class ELog {
    private static final String TAG = "NExtension";
    /**
     * Volatile so a change made by setDebugEnabled is seen by logging on other threads.
     */
    private static volatile boolean debugEnabled;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Reads the same flag as isDebugEnabled.
     */
    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        if (debugEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable cause) {
        Log.e(TAG, msg, cause);
    }
}
