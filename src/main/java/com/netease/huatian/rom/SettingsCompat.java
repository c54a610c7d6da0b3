/*
 * Answers whether the app may draw over other apps, and sends the user to the system page that
 * grants it. canDrawOverlays chooses the check by API level: Settings.canDrawOverlays from API 23,
 * otherwise a reflective AppOpsManager call through checkOp. hasOverlayPermission and
 * hasPermission return that same answer. openOverlaySettings builds a package Uri for this app,
 * tries the overlay page first and then the details page, and only logs through L when neither can
 * start. No state is kept between calls.
 */
package com.netease.huatian.rom;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.netease.huatian.common.log.L;

import java.lang.reflect.Method;

/**
 * 悬浮窗权限：查询是否已允许，以及打开系统的悬浮窗设置页。
 */
public class SettingsCompat {

    private static final String TAG = "SettingsCompat";
    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden before API 23. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    /**
     * From API 23 the system setting decides; before it the app op does (granted where the op
     * cannot be read, as those systems grant the window at install).
     */
    public static boolean canDrawOverlays(Context context) {
        // A null context answers not allowed instead of throwing.
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return checkOp(context, OP_SYSTEM_ALERT_WINDOW);
    }

    public static boolean hasOverlayPermission(Context context) {
        return canDrawOverlays(context);
    }

    public static boolean hasPermission(Context context) {
        return canDrawOverlays(context);
    }

    /**
     * Opens the overlay page of this app; where there is none, the app's details page.
     */
    public static void openOverlaySettings(Context context) {
        if (context == null) {
            return;
        }
        // Both settings pages take a package Uri of the form package:<this app's package name>,
        // which opens them on this app's entry.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        }
        // A context that is not an Activity, such as the application, can only start an activity
        // with FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.error(TAG, "method->openOverlaySettings no overlay page: " + e);
            // Some systems have no page for the overlay action, so the details page is tried next,
            // under the same new-task rule.
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            if (!(context instanceof Activity)) {
                details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(details);
            } catch (ActivityNotFoundException e2) {
                // When this second start also fails it is only logged, and the method returns
                // without opening anything.
                L.error(TAG, "method->openOverlaySettings no details page: " + e2);
            }
        }
    }

    private static boolean checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp(int, int, String) is looked up by reflection because it is hidden on the
            // pre-23 systems that reach this path.
            Method method = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) method.invoke(manager, op, Binder.getCallingUid(), context.getPackageName());
            // Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all answer
            // false.
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            L.error(TAG, "method->checkOp " + e);
            // Any failure in the lookup, the cast or the invocation ends here and answers true.
            return true;
        }
    }
}
