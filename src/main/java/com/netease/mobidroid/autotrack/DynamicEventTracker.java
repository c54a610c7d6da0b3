package com.netease.mobidroid.autotrack;

import android.os.Handler;

/**
 * Holds the main-thread handler that the auto tracker posts its view work to.
 */
public class DynamicEventTracker {
    private static Handler mainHandler;

    public static void init(Handler handler) {
        mainHandler = handler;
    }

    static Handler getHandler() {
        return mainHandler;
    }
}
