/*
 * Holds lifecycle listeners for one Fragment and fans each callback out to them. Every dispatch
 * first copies the list under its lock, then calls the listeners outside the lock in list order. A
 * listener that changes the list during dispatch therefore does not affect the current round.
 */
package com.netease.huatian.widget.fragment;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class FragmentHelper {

    /**
     * Also serves as the lock object in snapshotListeners.
     */
    private final ArrayList<FragmentLifecycleListener> listeners = new ArrayList<FragmentLifecycleListener>();

    public interface FragmentLifecycleListener {

        void onActivityResult(android.support.v4.app.Fragment fragment, int requestCode, int resultCode, Intent data);

        void onCreate(android.support.v4.app.Fragment fragment, Bundle savedInstanceState);

        void onDestroy(android.support.v4.app.Fragment fragment);

        void onPause(android.support.v4.app.Fragment fragment);

        void onResume(android.support.v4.app.Fragment fragment);

        void onSaveInstanceState(android.support.v4.app.Fragment fragment, Bundle outState);

        void onStart(android.support.v4.app.Fragment fragment);

        void onStop(android.support.v4.app.Fragment fragment);
    }

    private Object[] snapshotListeners() {
        synchronized (listeners) {
            // Returns null rather than an empty array when there are no listeners, and each
            // dispatch checks for that before looping.
            return listeners.size() > 0 ? listeners.toArray() : null;
        }
    }

    public void clearListeners() {
        // Called by Fragment.onDestroy after dispatchDestroy and super.onDestroy.
        listeners.clear();
    }

    /**
     * Called by Fragment.onCreate inside the trace bracket, before super.onCreate.
     */
    void dispatchCreate(android.support.v4.app.Fragment fragment, Bundle savedInstanceState) {
        final Object[] listeners = snapshotListeners();
        if (listeners != null) {
            // The snapshot is the Object[] from toArray(), hence the cast on each element.
            for (Object listener : listeners) {
                ((FragmentLifecycleListener) listener).onCreate(fragment, savedInstanceState);
            }
        }
    }

    /**
     * Called by Fragment.onDestroy before super.onDestroy.
     */
    void dispatchDestroy(android.support.v4.app.Fragment fragment) {
        final Object[] listeners = snapshotListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((FragmentLifecycleListener) listener).onDestroy(fragment);
            }
        }
    }

    /**
     * Called by Fragment.onPause before super.onPause.
     */
    void dispatchPause(android.support.v4.app.Fragment fragment) {
        final Object[] listeners = snapshotListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((FragmentLifecycleListener) listener).onPause(fragment);
            }
        }
    }

    /**
     * Called before super.onActivityResult, so listeners handle the result first.
     */
    void dispatchActivityResult(android.support.v4.app.Fragment fragment, int requestCode, int resultCode, Intent data) {
        final Object[] listeners = snapshotListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((FragmentLifecycleListener) listener).onActivityResult(fragment, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Called before super.onResume and before HTFragmentManager records the fragment.
     */
    void dispatchResume(android.support.v4.app.Fragment fragment) {
        final Object[] listeners = snapshotListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((FragmentLifecycleListener) listener).onResume(fragment);
            }
        }
    }

    /**
     * Listeners run before super.onSaveInstanceState and receive the same outState bundle.
     */
    void dispatchSaveInstanceState(android.support.v4.app.Fragment fragment, Bundle outState) {
        final Object[] listeners = snapshotListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((FragmentLifecycleListener) listener).onSaveInstanceState(fragment, outState);
            }
        }
    }

    /**
     * Called after the monitoring agent's activityStarted and before super.onStart.
     */
    void dispatchStart(android.support.v4.app.Fragment fragment) {
        final Object[] listeners = snapshotListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((FragmentLifecycleListener) listener).onStart(fragment);
            }
        }
    }

    /**
     * Called after the monitoring agent's activityStopped and before super.onStop.
     */
    void dispatchStop(android.support.v4.app.Fragment fragment) {
        final Object[] listeners = snapshotListeners();
        if (listeners != null) {
            for (Object listener : listeners) {
                ((FragmentLifecycleListener) listener).onStop(fragment);
            }
        }
    }

}
