/*
 * Counts started activities so that one session spans from the first onActivityStarted to the
 * matching last onActivityStopped; moving between activities does not end it. On the 0 to 1
 * transition it creates a random UUID and start time, passes them to resumeSession, then posts 20
 * to the session handler. On the 1 to 0 transition it passes the same UUID and start time plus the
 * stop time to closeSession and posts 21. The UUID and start time are kept in fields because the
 * stop call needs them.
 */
package com.netease.mobidroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Opens a session when the first activity starts and closes it when the last one stops, telling
 * the session thread that the app became active or went to the background.
 */
class MainLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Context context;
    private final DiskBasedCache cache;
    private int activityCount;
    private String sessionUuid;
    private long sessionStartTime;

    MainLifecycleCallbacks(Context context, DiskBasedCache cache) {
        this.context = context;
        this.cache = cache;
    }

    int getActivityCount() {
        return activityCount;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the first start opens a session. The
        // count still rises when the tracker is disabled, which keeps starts and stops balanced.
        if (activityCount++ == 0) {
            DATracker tracker = DATracker.getTrackerIfEnabled();
            if (tracker == null) {
                return;
            }
            sessionUuid = UUID.randomUUID().toString();
            sessionStartTime = System.currentTimeMillis();
            Map<String, Object> values = new HashMap<>();
            values.put("session_start_time", sessionStartTime);
            values.put("session_uuid", sessionUuid);
            // "launch" when the starting activity is its task's root, "resume" otherwise.
            values.put("session_start_type", activity.isTaskRoot() ? "launch" : "resume");
            tracker.resumeSession(values);
            SessionHandler handler = tracker.getSessionHandler();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(20));
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The greater-than-zero guard keeps the count from going negative when a stop arrives
        // without a counted start.
        if (activityCount > 0 && --activityCount == 0) {
            DATracker tracker = DATracker.getTrackerIfEnabled();
            // A null UUID means no session was ever opened, so there is nothing to close.
            if (tracker == null || sessionUuid == null) {
                return;
            }
            Map<String, Object> values = new HashMap<>();
            values.put("session_stop_time", System.currentTimeMillis());
            values.put("session_start_time", sessionStartTime);
            values.put("session_uuid", sessionUuid);
            tracker.closeSession(values);
            SessionHandler handler = tracker.getSessionHandler();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(21));
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
