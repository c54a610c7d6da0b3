/*
 * Tracks the app's activities for the float window. Each resume first runs the one-shot resume
 * listeners, then tells every observer to start or stop by whether its filter accepts the resumed
 * activity. A count of started activities tells when the app goes to the background, and then
 * every observer is stopped. register must be called before any of this happens; clear drops the
 * observers but not the pending resume listeners.
 */
package com.netease.mobidroid.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities and shows or hides each float window as the activity on top is or
 * isn't one of those its filter names; all windows are stopped when the app goes to the
 * background.
 */
class FloatLifecycle implements Application.ActivityLifecycleCallbacks {
    private static class Observer {
        final boolean showOnFiltered;
        final Class[] activities;
        final LifecycleListener listener;

        Observer(boolean showOnFiltered, Class[] activities, LifecycleListener listener) {
            this.showOnFiltered = showOnFiltered;
            this.activities = activities;
            this.listener = listener;
        }

        boolean shows(Activity activity) {
            boolean listed = false;
            if (activities != null) {
                for (Class c : activities) {
                    if (c.isInstance(activity)) {
                        listed = true;
                        break;
                    }
                }
            }
            // Example: showOnFiltered true and a listed activity gives true == true, so the window
            // shows; showOnFiltered false and an unlisted activity gives false == false, so it
            // also shows. A null list counts as nothing listed.
            return listed == showOnFiltered;
        }
    }

    private final List<Observer> observers = new ArrayList<>();
    private final List<ResumedListener> resumedListeners = new ArrayList<>();
    private int startCount;

    void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * @param showOnFiltered true: show only on the listed activities; false: on all others
     */
    void observe(boolean showOnFiltered, Class[] activities, LifecycleListener listener) {
        observers.add(new Observer(showOnFiltered, activities, listener));
    }

    void onNextResume(ResumedListener listener) {
        resumedListeners.add(listener);
    }

    void clear() {
        observers.clear();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Copying and clearing first makes each resume listener run once; one added while these
        // run waits for the next resume.
        List<ResumedListener> pending = new ArrayList<>(resumedListeners);
        resumedListeners.clear();
        for (ResumedListener listener : pending) {
            listener.onResumed();
        }
        // Iterates a copy so a listener may call observe or clear without breaking the loop.
        for (Observer observer : new ArrayList<>(observers)) {
            if (observer.shows(activity)) {
                observer.listener.onStart();
            } else {
                observer.listener.onStop();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startCount <= 0) {
            // Clamps at zero for stops that have no counted start, such as activities started
            // before register.
            startCount = 0;
            for (Observer observer : new ArrayList<>(observers)) {
                observer.listener.onStop();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
