package com.netease.huatian.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Back from a screen that a notification opened: such a screen has no app screen under it, so
 * back goes to the main screen instead of leaving the app.
 */
public class BackHandler {

    private static final String KEY_ENTRANCE_FROM = "entrance_from";
    private static final String ENTRANCE_PUSH = "push";
    private static final String MAIN_ACTIVITY = "com.netease.huatian.module.main.MainActivity";

    /**
     * @return true when back has been handled here (the main screen was opened)
     */
    public static boolean handleBack(FragmentActivity activity, Bundle arguments) {
        if (activity == null || arguments == null
                || !ENTRANCE_PUSH.equals(arguments.getString(KEY_ENTRANCE_FROM))
                || !activity.isTaskRoot()) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, MAIN_ACTIVITY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }
}
