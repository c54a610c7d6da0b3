// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not on Maven Central: a frame
// that hosts a pager navigator view and hands it the ViewPager's scroll events.
package net.lucode.hackware.magicindicator.buildins;

import android.content.Context;

public final class UIUtil {
    private UIUtil() {
    }

    public static int dip2px(Context context, double dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
