/*
 * Styles a support TabLayout when it is constructed: background color, an elevation taken from a
 * dimension resource, and normal and selected tab text colors. The styling is skipped inside the
 * layout editor.
 */
package com.netease.huatian.widget.view.common;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.netease.huatian.widget.R;

public class CommonTabLayout extends TabLayout {
    private int elevation;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor the resource styling is skipped and the plain TabLayout look is
        // shown.
        if (isInEditMode()) {
            return;
        }

        initView();
    }

    void initView() {
        // Pixel size from R.dimen.b, kept so elevation can be turned on and off later.
        elevation = getResources().getDimensionPixelSize(R.dimen.b);
        setBackgroundColor(getResources().getColor(R.color.c));
        // Must come after elevation is read on the line above, since setElevation(true) uses that
        // stored value.
        setElevation(true);

        int normalColor = getResources().getColor(R.color.a);
        int selectedColor = getResources().getColor(R.color.b);
        setTabTextColors(normalColor, selectedColor);
    }

    /**
     * Overloads View.setElevation(float). Below API 21 it does nothing. Otherwise, a stored value
     * of 8 becomes 8f when true and 0f when false.
     */
    public void setElevation(boolean withElevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = withElevation ? this.elevation : 0;
            setElevation(elevation);
        }
    }
}
