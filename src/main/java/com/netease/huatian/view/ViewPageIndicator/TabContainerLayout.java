package com.netease.huatian.view.ViewPageIndicator;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row that holds the tabs of a TabPageIndicator, styled by the theme attribute given.
 */
public class TabContainerLayout extends LinearLayout {

    public TabContainerLayout(Context context, int defStyleAttr) {
        super(context, null, defStyleAttr);
        setOrientation(HORIZONTAL);
    }
}
