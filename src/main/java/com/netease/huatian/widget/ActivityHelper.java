package com.netease.huatian.widget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the fragments of an activity take its actions (back) before the activity does: the
 * fragment added last is asked first, and the first that handles the action ends it.
 */
public class ActivityHelper {

    /**
     * An activity that holds an ActivityHelper.
     */
    public interface ActivityHelperDelegate {
        ActivityHelper getActivityHelper();
    }

    /**
     * A part of the screen that may take an activity action.
     */
    public interface ActivityActionInterceptListener {
        /**
         * @return true when back has been handled
         */
        boolean onBackPressed();
    }

    private final List<WeakReference<ActivityActionInterceptListener>> listeners =
            new ArrayList<WeakReference<ActivityActionInterceptListener>>();

    public void addInterceptListener(ActivityActionInterceptListener listener) {
        if (listener == null) {
            return;
        }
        for (WeakReference<ActivityActionInterceptListener> ref : listeners) {
            if (ref.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<ActivityActionInterceptListener>(listener));
    }

    public void removeInterceptListener(ActivityActionInterceptListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).get() == listener) {
                listeners.remove(i);
            }
        }
    }

    /**
     * @return true when a listener handled back
     */
    public boolean dispatchBackPressed() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            ActivityActionInterceptListener listener = listeners.get(i).get();
            if (listener == null) {
                listeners.remove(i);
            } else if (listener.onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
