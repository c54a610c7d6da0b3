/*
 * One static instance of these callbacks records the last resumed activity in a weak reference. It
 * tells the registered listeners whenever a different activity is resumed, and FloatManager's
 * windows use this to move to the new top activity. Nothing is known until register has run and an
 * activity has resumed.
 */
package com.netease.music.ifloat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities so that float windows know which one is on top, and tells
 * listeners when another activity comes to the top.
 */
public class FloatLifecycle implements Application.ActivityLifecycleCallbacks {

    public interface OnActivityChangedListener {
        void onActivityChanged(Activity top);
    }

    private static final FloatLifecycle INSTANCE = new FloatLifecycle();
    /**
     * Copy-on-write, so a listener may remove itself while being notified without breaking the
     * loop.
     */
    private static final List<OnActivityChangedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Weak, so the record doesn't keep a closed activity in memory.
     */
    private static WeakReference<Activity> topActivity;
    private static Application registered;

    /**
     * Starts following the activities of the application; later calls for it do nothing.
     */
    public static synchronized void register(Application application) {
        // Only the last application is remembered; a different one is registered in addition.
        if (registered != application) {
            application.registerActivityLifecycleCallbacks(INSTANCE);
            registered = application;
        }
    }

    /**
     * The activity last resumed, or null when none is alive.
     */
    public static Activity getTopActivity() {
        Activity activity = topActivity == null ? null : topActivity.get();
        // A finishing activity counts as gone.
        return activity == null || activity.isFinishing() ? null : activity;
    }

    public static void addActivityChangedListener(OnActivityChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeActivityChangedListener(OnActivityChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Activity last = topActivity == null ? null : topActivity.get();
        topActivity = new WeakReference<>(activity);
        // Resuming the same activity again notifies no one; if the old activity was already
        // collected, last is null and listeners are told.
        if (last != activity) {
            for (OnActivityChangedListener listener : listeners) {
                listener.onActivityChanged(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying any other activity leaves the record as it is.
        if (topActivity != null && topActivity.get() == activity) {
            topActivity = null;
        }
    }
}
