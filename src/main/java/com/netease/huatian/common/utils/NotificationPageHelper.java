package com.netease.huatian.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.rom.Rom;

/**
 * Opens the system page where the user turns this app's notifications on.
 */
public final class NotificationPageHelper {

    private NotificationPageHelper() {
    }

    /** @return whether a settings page was opened */
    public static boolean openNotificationSettings(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = Rom.getInstance().getNotificationSettingIntent(context);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            L.warn(e);
            return false;
        }
    }
}
