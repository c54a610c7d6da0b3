package com.netease.huatian;

import android.util.Log;

/**
 * The app's default uncaught-exception handler: an OutOfMemoryError anywhere in the cause chain
 * is logged with the heap figures, then the exception goes on to the handler that was the
 * default before this one.
 */
public class OOMExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "OOMExceptionHandler";

    private final Thread.UncaughtExceptionHandler previous;

    public OOMExceptionHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof OutOfMemoryError) {
                Runtime runtime = Runtime.getRuntime();
                Log.e(TAG, "out of memory on " + thread.getName() + ": max=" + runtime.maxMemory()
                        + " total=" + runtime.totalMemory() + " free=" + runtime.freeMemory(), t);
                break;
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
