/*
 * A RelativeLayout that honours only the bottom system window inset. Each constructor calls
 * applyBottomInset. On API 20 and newer, this installs the WindowInsetsUtil listener that strips
 * the left, top and right insets. On older versions, the fitSystemWindows override clears those
 * three sides itself before passing the Rect to the default handling.
 */
package com.netease.huatian.widget.windowinsets;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WindowInsetsBottomRelativeLayout extends RelativeLayout {
    public WindowInsetsBottomRelativeLayout(Context context) {
        this(context, null);
    }

    public WindowInsetsBottomRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowInsetsBottomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBottomInset();
    }

    public void applyBottomInset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            WindowInsetsUtil.applyBottomInsetListener(this);
        }
        // The default inset handling only acts on views marked as fitting system windows, so this
        // flag is what applies the bottom inset here.
        setFitsSystemWindows(true);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            insets.left = 0;
            insets.top = 0;
            insets.right = 0;
            return super.fitSystemWindows(insets);
        } else {
            return super.fitSystemWindows(insets);
        }
    }
}
