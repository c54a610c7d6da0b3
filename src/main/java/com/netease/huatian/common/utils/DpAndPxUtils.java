package com.netease.huatian.common.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.netease.huatian.common.utils.app.AppUtil;

/**
 * dp to px and the screen's size, from the application's display metrics (the system's when the
 * application is not there yet).
 */
public final class DpAndPxUtils {

    private DpAndPxUtils() {
    }

    private static DisplayMetrics metrics() {
        if (AppUtil.getApplication() != null) {
            return AppUtil.getApplication().getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    /** {@code dp} in pixels, rounded to the nearest pixel (a non-zero size stays at least 1 px). */
    public static int dpToPx(float dp) {
        float px = dp * metrics().density;
        int rounded = (int) (px + (px >= 0 ? 0.5f : -0.5f));
        if (rounded == 0 && px != 0) {
            return px > 0 ? 1 : -1;
        }
        return rounded;
    }

    /** {@code px} in dp, rounded to the nearest dp. */
    public static int pxToDp(float px) {
        return Math.round(px / metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
