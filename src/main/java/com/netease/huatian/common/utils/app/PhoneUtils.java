/*
 * Screen and system-bar size helpers built on the default display's usable and real sizes. The
 * status bar height is read once through reflection on framework resources and then cached. The
 * navigation bar height is not measured here and is only stored for other code through its setter
 * and getter. getContentHeight combines the real size, the navigation bar gap and the status bar
 * height.
 */
package com.netease.huatian.common.utils.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.common.log.L;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneUtils {

    /**
     * Integer.MIN_VALUE marks the status bar height as not yet read. A failed read returns 0
     * without caching it, so the next call retries.
     */
    private static int statusBarHeight = Integer.MIN_VALUE;
    private static int navigationBarHeight = 0;

    /**
     * The rectangle starts at the origin and uses the system display metrics, with the status bar
     * height taken off the bottom.
     */
    public static Rect getVisibleScreenRect() {
        Rect rect = new Rect();
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        rect.set(0, 0, displayMetrics.widthPixels,
                displayMetrics.heightPixels - getStatusBarHeight(AppUtil.getApplication()));
        return rect;
    }

    private static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();

        //这里是去掉虚拟键盘后的高度
        display.getSize(screenSize);
        return screenSize;
    }

    public static int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    /**
     * Returns the navigation bar's size as the gap between real and usable display sizes. A width
     * gap is checked first, for a bar on the side, and returns that width with height 0. Otherwise
     * a height gap returns the full width and the gap. Example: usable 1080x2210 and real
     * 1080x2340 give (1080, 130).
     */
    private static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getDisplaySize(context);
        Point realScreenSize = getRealDisplaySize(context);

        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, 0);
        }

        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        return new Point();
    }

    private static Point getRealDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();

        // API 17 and later use getRealSize. API 14 to 16 call the hidden getRawWidth and
        // getRawHeight by reflection. On older versions, or if reflection fails, the point stays
        // at (0, 0) or is only partly set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(screenSize);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenSize.x = ((Integer) SensitiveWrapper.invokeSensitive(mGetRawW, display, new Object[]{}, "com/netease/huatian/common/utils/app/PhoneUtils.class:getRealScreenSize:(Landroid/content/Context;)Landroid/graphics/Point;")).intValue();
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                screenSize.y = ((Integer) SensitiveWrapper.invokeSensitive(mGetRawH, display, new Object[]{}, "com/netease/huatian/common/utils/app/PhoneUtils.class:getRealScreenSize:(Landroid/content/Context;)Landroid/graphics/Point;")).intValue();
            } catch (IllegalAccessException e) {
                L.logException(e);
            } catch (InvocationTargetException e) {
                L.logException(e);
            } catch (NoSuchMethodException e) {
                L.logException(e);
            }
        }
        return screenSize;
    }

    /**
     * Real height minus the navigation bar's y size and the status bar. Example: 2340 - 130 - 80 =
     * 2130. When the bar is on the side, its y size is 0 and only the status bar is taken off.
     */
    public static int getContentHeight(Context context) {
        int screenHeight = getRealDisplaySize(context).y;
        Point point = getNavigationBarSize(context);
        int navigationHeight = point.y;
        int statusHeight = getStatusBarHeight(context);
        int contentHeight = screenHeight - navigationHeight - statusHeight;

        return contentHeight;
    }

    /**
     * Reads the framework's status_bar_height resource id by reflection on the internal dimen
     * class, then turns it into pixels with this context's resources and caches the result.
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight != Integer.MIN_VALUE) {
            return statusBarHeight;
        }
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int key = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            return statusBarHeight = context.getResources().getDimensionPixelSize(key);
        } catch (Exception e) {
            L.logException(e);
            return 0;
        }
    }

    public static void setNavigationBarHeight(int height) {
        PhoneUtils.navigationBarHeight = height;
    }
}
