/*
 * Static shortcuts for reading app resources such as colors, dimensions, drawables and strings.
 * Every call resolves through the application's Resources via AppUtil, so callers need no Context,
 * and an unknown id raises Resources.NotFoundException.
 */
package com.netease.huatian.common.utils.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.netease.huatian.common.utils.app.AppUtil;

public class ResUtil {

    public static int getColor(@ColorRes int id) {
        return getResources().getColor(id);
    }

    public static int getDimensionPixelSize(@DimenRes int dimenRes) throws Resources.NotFoundException {
        // Converts the dimension to whole pixels for the current display density.
        return getResources().getDimensionPixelSize(dimenRes);
    }

    public static Drawable getDrawable(@DrawableRes int drawableRes){
        return getResources().getDrawable(drawableRes);
    }

    /**
     * Resource drawables start with empty bounds; giving them their intrinsic size, e.g.
     * (0,0,24,24) for a 24×24 icon, lets them be drawn as they are, such as with
     * TextView.setCompoundDrawables.
     */
    public static Drawable getDrawableWithBounds(@DrawableRes int id) {
        Drawable d = getResources().getDrawable(id);
        if (d != null) {
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }

    public static Resources getResources() {
        return AppUtil.getApplication().getResources();
    }

    @NonNull
    public static String getString(@StringRes int resId) {
        return getResources().getString(resId);
    }

    @NonNull
    public static String getFormattedString(@StringRes int resId, Object... args) {
        // Fills the string's format placeholders from args, as String.format does.
        return getResources().getString(resId, args);
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return getResources().getStringArray(id);
    }


}
