package com.netease.mobidroid.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The permission to draw over other apps, which the float window needs.
 */
public class PermissionUtil {

    public static boolean hasPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system page where the user grants the permission; the listener learns the answer
     * when the app comes back to the front.
     */
    static void requestPermission(final Context context, final PermissionListener listener) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            LogUtil.error("requestPermission failed: " + e);
            listener.onFailure();
            return;
        }
        FloatWindow.lifecycle().onNextResume(new ResumedListener() {
            @Override
            public void onResumed() {
                if (hasPermission(context)) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }
        });
    }
}
