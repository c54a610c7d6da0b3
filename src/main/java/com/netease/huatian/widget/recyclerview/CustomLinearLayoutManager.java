/*
 * Vertical scrolling is allowed only while scrollEnabled is true, its initial value, and the base
 * manager itself scrolls vertically.
 */
package com.netease.huatian.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return this.scrollEnabled && super.canScrollVertically();
    }
}
