/*
 * Wraps the support ViewPager's touch handling. A disabled pager neither intercepts nor handles
 * touches, and one with touch turned off intercepts every gesture. Some exceptions thrown by the
 * superclass during touch processing are caught and the event is reported as unhandled.
 */
package com.netease.huatian.widget.view.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CommonViewPager extends ViewPager {
    boolean touchEventEnabled = true;

    public CommonViewPager(Context context) {
        super(context);
    }

    public CommonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Both exception types are swallowed without logging, and the event counts as not
            // consumed.
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }

        // Intercepting sends the rest of the gesture to this pager's own onTouchEvent instead of
        // its children.
        if (!touchEventEnabled) {
            return true; // Just swallow all the event.
        }

        try {
            // Only IllegalArgumentException is caught here. It is printed, and the event is not
            // intercepted.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled pager handles no touches, whether or not touch events are turned on.
        if (!isEnabled()) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Takes effect at the next onInterceptTouchEvent call.
     */
    public void setTouchEventEnable(boolean enabled) {
        touchEventEnabled = enabled;
    }
}
