/*
 * Reports whether a navigation bar takes screen space and, if so, its height from the platform
 * dimension resource.
 */
package com.netease.huatian.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.provider.Settings;
import android.view.Display;

import com.netease.huatian.common.rom.Rom;

/**
 * 获取虚拟按键
 *
 */
public class NavigationBarUtil {

    public static boolean hasNavigationBar(Activity context) {
        // 小米全面屏手势开启时没有虚拟按键
        if (Rom.isRom(Rom.RomConst.XIAOMI)
                && Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) == 1) {
            return false;
        }
        Display d = context.getWindowManager().getDefaultDisplay();
        Point appUsableSize = new Point();
        Point realScreenSize = new Point();
        d.getSize(appUsableSize);
        d.getRealSize(realScreenSize);
        // Only heights are compared: for example a real height of 2340 against a usable height of
        // 2214 gives true.
        return realScreenSize.y != appUsableSize.y;
    }


    public static int getNavigationBarHeight(Activity context) {
            // Returns 0 without a bar; otherwise the framework's navigation_bar_height dimension,
            // in pixels.
            if (!hasNavigationBar(context)) {
                return 0;
            }
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(resourceId);
    }
}
