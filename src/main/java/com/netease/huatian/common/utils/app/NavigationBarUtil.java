/*
 * Decides whether a navigation bar takes screen space by comparing the display's usable height
 * with its real height, and reports the system navigation_bar_height dimension only when such a
 * bar is found.
 */
package com.netease.huatian.common.utils.app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.netease.huatian.common.rom.Rom;
import com.netease.huatian.common.theme.StatusBarCompat;

public class NavigationBarUtil {
    public static boolean hasNavigationBar() {
        Context context = AppUtil.getApplication();
        // On this ROM, a global setting force_fsg_nav_bar equal to 1 makes the method report no
        // bar before any size is measured.
        if (Rom.isRom(Rom.RomConst.XIAOMI)) {
            boolean ret = Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) == 1;
            if (ret){
                return false;
            }
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return false;
        Display d = windowManager.getDefaultDisplay();

        Point point = new Point();
        Point realPoint = new Point();
        d.getSize(point);
        d.getRealSize(realPoint);

        // A gap equal to the status bar height is treated as no bar. Example: real height 2340 and
        // usable height 2210 give a gap of 130, and with an 80-pixel status bar the method returns
        // true.
        if (realPoint.y == point.y || (realPoint.y - point.y) == StatusBarCompat.getStatusBarHeight(context)){
            return false;
        }

        return true;
    }


    /**
     * Returns 0 when hasNavigationBar is false, otherwise the framework's navigation_bar_height
     * dimension in pixels, whatever the bar's actual size on screen.
     */
    public static int getNavigationBarHeight() {
        if (!hasNavigationBar()){
            return 0;
        }
        Resources res = AppUtil.getApplication().getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return  res.getDimensionPixelSize(resourceId);
    }
}
