package com.netease.huatian.widget.view.pulltorefresh.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pull-down refresh layout of the lists: the support library's SwipeRefreshLayout, under the
 * name the widgets extend. Taking touches from the list can be turned off.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    private boolean customInterceptTouchEvent = true;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With false the layout leaves every touch to its children (no pull to refresh).
     */
    public void setCustomInterceptTouchEvent(boolean shouldIntercept) {
        customInterceptTouchEvent = shouldIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return customInterceptTouchEvent && super.onInterceptTouchEvent(ev);
    }
}
