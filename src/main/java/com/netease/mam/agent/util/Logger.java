package com.netease.mam.agent.util;

import android.util.Log;

/**
 * Log output of the monitoring agent.
 */
public class Logger {
    private static final String TAG = "mam";

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
