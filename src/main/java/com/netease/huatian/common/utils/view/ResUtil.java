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

    public static int getColor2(@ColorRes int id) {
        return getResources2().getColor(id);
    }

    public static int getDimensionPixelSize2(@DimenRes int dimenRes) throws Resources.NotFoundException {
        return getResources2().getDimensionPixelSize(dimenRes);
    }

    public static Drawable getDrawable2(@DrawableRes int drawableRes){
        return getResources2().getDrawable(drawableRes);
    }

    public static Drawable getDrawableWithBounds(@DrawableRes int id) {
        Drawable d = getResources2().getDrawable(id);
        if (d != null) {
            // Bounds are set to the intrinsic size so the drawable can go to setCompoundDrawables,
            // which draws nothing without bounds. Drawables with no intrinsic size report -1.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }
        return d;
    }

    /**
     * All lookups go through the application's resources, so an unknown id throws
     * Resources.NotFoundException.
     */
    public static Resources getResources2() {
        return AppUtil.getApplication().getResources();
    }

    @NonNull
    public static String getString3(@StringRes int resId) {
        return getResources2().getString(resId);
    }

    @NonNull
    public static String getFormattedString(@StringRes int resId, Object... args) {
        // args fill the format specifiers in the string, e.g. "%1$d items" with 3 gives "3 items".
        return getResources2().getString(resId, args);
    }

    public static String[] getStringArray2(@ArrayRes int id) {
        return getResources2().getStringArray(id);
    }


}
