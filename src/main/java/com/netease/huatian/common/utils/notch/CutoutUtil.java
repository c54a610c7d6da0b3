package com.netease.huatian.common.utils.notch;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Whether the screen has a cutout (notch) where the status bar is, as the system reports it.
 */
public final class CutoutUtil {

    private CutoutUtil() {
    }

    public static boolean hasCutout(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
