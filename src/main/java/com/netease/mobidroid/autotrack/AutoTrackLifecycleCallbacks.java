/*
 * Turns view clicks into tracker events by wrapping the accessibility delegate of each clickable
 * view in a resumed activity's window. Android passes a click to a view's delegate as a
 * TYPE_VIEW_CLICKED event through sendAccessibilityEvent. There ClickDelegate forwards the event
 * first and then calls trackEventWithProperties. The auto-track flag is checked on each resume and
 * the tracker on each click. Turning either off therefore stops new hooking or new events, but it
 * does not unhook views already wrapped.
 */
package com.netease.mobidroid.autotrack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * While auto tracking is on, every clickable view of a resumed activity reports its clicks as the
 * event "da_auto_click" with the page and the view's id.
 */
public class AutoTrackLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    static final String EVENT = "da_auto_click";

    /**
     * The cast needs the context's application context to be an Application. Each call registers
     * another instance.
     */
    public static void register(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new AutoTrackLifecycleCallbacks());
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        if (!DAConfig.getInstance().isAutoTrackEnabled()) {
            return;
        }
        Runnable hook = new Runnable() {
            @Override
            public void run() {
                hookViews(activity, activity.getWindow().getDecorView());
            }
        };
        // Hooking runs on DynamicEventTracker's handler when it has one; otherwise it runs at once
        // on the thread that delivered the resume.
        Handler handler = DynamicEventTracker.getHandler();
        if (handler != null) {
            handler.post(hook);
        } else {
            hook.run();
        }
    }

    private static void hookViews(final Activity activity, View view) {
        // The instanceof check keeps repeated resumes from wrapping a delegate around itself.
        // Views added after this walk stay unhooked until the next resume.
        if (view.isClickable() && !(view.getAccessibilityDelegate() instanceof ClickDelegate)) {
            view.setAccessibilityDelegate(new ClickDelegate(activity, view.getAccessibilityDelegate()));
        }
        // Walks depth-first over the whole tree. Non-clickable groups are still descended into, so
        // a clickable child inside a plain layout is found.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookViews(activity, group.getChildAt(i));
            }
        }
    }

    static class ClickDelegate extends View.AccessibilityDelegate {
        private final Activity activity;
        private final View.AccessibilityDelegate original;

        ClickDelegate(Activity activity, View.AccessibilityDelegate original) {
            this.activity = activity;
            // A null original is replaced by a default delegate, so every forward below can call
            // it without a null check.
            this.original = original != null ? original : new View.AccessibilityDelegate();
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            // Forwarding first keeps the view's own accessibility behaviour unchanged before the
            // click is recorded.
            original.sendAccessibilityEvent(host, eventType);
            DATracker tracker = DATracker.getTrackerIfEnabled();
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED && tracker != null) {
                Map<String, String> properties = new HashMap<>();
                // pageUniqueId and viewId are computed from the activity and view at click time,
                // not when the view was hooked.
                properties.put("pageUniqueId", ViewUtil.getPageUniqueId(activity));
                properties.put("viewId", ViewUtil.getViewId(activity, host));
                tracker.trackEventWithProperties(EVENT, properties);
            }
        }

        /**
         * This and the remaining overrides only forward to the original, so wrapping changes
         * nothing but click reporting.
         */
        @Override
        public boolean performAccessibilityAction(View host, int action, Bundle args) {
            return original.performAccessibilityAction(host, action, args);
        }

        @Override
        public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
            original.sendAccessibilityEventUnchecked(host, event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            return original.dispatchPopulateAccessibilityEvent(host, event);
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            original.onPopulateAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            original.onInitializeAccessibilityEvent(host, event);
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            original.onInitializeAccessibilityNodeInfo(host, info);
        }

        @Override
        public void addExtraDataToAccessibilityNodeInfo(View host, AccessibilityNodeInfo info, String extraDataKey, Bundle arguments) {
            original.addExtraDataToAccessibilityNodeInfo(host, info, extraDataKey, arguments);
        }

        @Override
        public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
            return original.onRequestSendAccessibilityEvent(host, child, event);
        }

        @Override
        public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
            return original.getAccessibilityNodeProvider(host);
        }
    }

    /**
     * Only resume is used; these callbacks do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
    }
}
