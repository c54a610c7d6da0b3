package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * HTListView whose scrolling can be switched off for a while (e.g. while a popup hangs over it):
 * with scrolling disabled, drag moves are taken and dropped, taps still reach the rows.
 */
public class ScrollDisabledListView extends HTListView {

    private boolean willDisableScroll;

    public ScrollDisabledListView(Context context) {
        super(context);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollDisabledListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWillDisableScroll(boolean willDisableScroll) {
        this.willDisableScroll = willDisableScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (willDisableScroll && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
