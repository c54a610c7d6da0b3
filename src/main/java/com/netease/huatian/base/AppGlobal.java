/*
 * Keeps the application passed to init and, through lifecycle callbacks registered there, a weak
 * reference to the activity created or resumed last, which is cleared when that activity is
 * destroyed. All state is static; getCurrentActivity returns null until init has run and an
 * activity has been created.
 */
package com.netease.huatian.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the application and follows which activity is in front, from the activity lifecycle.
 */
public class AppGlobal {

    private static Application application;
    private static WeakReference<Activity> currentActivity;

    public static void init(Application app) {
        // Calling init again with the same application returns here, so its callbacks are not
        // registered a second time.
        if (application == app) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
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
                // Destroying any other activity leaves the held one in place.
                if (currentActivity != null && currentActivity.get() == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * The activity created or resumed last that is not destroyed yet; null when there is none.
     */
    public static Activity getCurrentActivity() {
        // Reading the field once means a clear made between the null check and get() cannot cause
        // a NullPointerException.
        WeakReference<Activity> ref = currentActivity;
        return ref == null ? null : ref.get();
    }
}
