package com.netease.huatian.sfmsg;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread after a delay in milliseconds.
 */
public class DelayedTaskRunner {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
