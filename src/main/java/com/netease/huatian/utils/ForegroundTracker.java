package com.netease.huatian.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Which of the app's activities is in front: the activities tell it when they resume and pause.
 */
public final class ForegroundTracker {

    private static WeakReference<Activity> sResumed = new WeakReference<>(null);
    private static int sResumedCount;

    private ForegroundTracker() {
    }

    public static synchronized void onActivityResumed(Activity activity) {
        sResumed = new WeakReference<>(activity);
        sResumedCount++;
    }

    public static synchronized void onActivityPaused() {
        if (sResumedCount > 0) {
            sResumedCount--;
        }
        if (sResumedCount == 0) {
            sResumed = new WeakReference<>(null);
        }
    }

    /** Whether one of the app's activities is resumed. */
    public static synchronized boolean isForeground() {
        return sResumedCount > 0;
    }

    /** The activity resumed last, while it is in front; null otherwise. */
    public static synchronized Activity getResumedActivity() {
        return sResumedCount > 0 ? sResumed.get() : null;
    }
}
