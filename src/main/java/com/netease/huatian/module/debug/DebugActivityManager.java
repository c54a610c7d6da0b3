package com.netease.huatian.module.debug;

import android.app.Activity;

import com.netease.huatian.base.AppGlobal;

/**
 * Closes the app's activities for the debug screen's kill switch.
 */
public class DebugActivityManager {

    private static final DebugActivityManager INSTANCE = new DebugActivityManager();

    private DebugActivityManager() {
    }

    public static DebugActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Finishes the activity in front together with every activity below it in its task.
     */
    public void finishAll() {
        Activity activity = AppGlobal.getCurrentActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
