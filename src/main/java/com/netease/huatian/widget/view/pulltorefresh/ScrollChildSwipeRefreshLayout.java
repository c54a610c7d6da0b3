/*
 * Extends the swipe layout with a choice of what decides whether the content can scroll up. It
 * also stops intercepting touches for the rest of a gesture once the gesture moves mostly
 * sideways. The touch-down position is saved on ACTION_DOWN, and each move is compared against it
 * and the system touch slop.
 */
package com.netease.huatian.widget.view.pulltorefresh;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.netease.huatian.widget.view.pulltorefresh.swipe.SwipeRefreshLayout;

/**
 * 可设置“canChildScrollUp”方法的返回值，或指定用于判断能否向上滚动的子View；
 * 检测到横向拖动时不拦截触摸事件。
 */
class ScrollChildSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Scaled touch slop in pixels from ViewConfiguration; sideways movement must exceed it to
     * count as a horizontal drag.
     */
    private final int touchSlop;
    private float touchDownX;
    private float touchDownY;
    private boolean horizontalDragDetected;
    private View scrollUpChild;
    private boolean childScrollUpEnabled = false;

    public ScrollChildSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public ScrollChildSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        if (childScrollUpEnabled) {
            return true;
        } else if (scrollUpChild != null) {
            return ViewCompat.canScrollVertically(scrollUpChild, -1);
        } else {
            return super.canChildScrollUp();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            // A new gesture starts, so its origin is stored and the sideways flag from the
            // previous gesture is cleared.
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                touchDownX = event.getX();
                horizontalDragDetected = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once we have detected horizontal drag we will stop processing all motion event
                // till we receive up or cancel or touch down.
                if (horizontalDragDetected) {
                    return false;
                } else {
                    float currY = event.getY();
                    float currX = event.getX();
                    float xDiff = Math.abs(currX - touchDownX);
                    float yDiff = Math.abs(currY - touchDownY);

                    // Example: down at (100, 100), move to (130, 110), slop 24. xDiff 30 exceeds
                    // both 24 and yDiff 10, so the gesture is treated as horizontal.
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        horizontalDragDetected = true;
                        return false;
                    }
                }
                break;
            // Up and cancel end the gesture, so the flag is cleared for the next one.
            case MotionEvent.ACTION_CANCEL:
                horizontalDragDetected = false;
                break;
            case MotionEvent.ACTION_UP:
                horizontalDragDetected = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setChildScrollUpEnable(boolean enable) {
        childScrollUpEnabled = enable;
    }

    @Override
    public void setCustomInterceptTouchEvent(boolean shouldIntercept) {
        super.setCustomInterceptTouchEvent(shouldIntercept);
    }

    public void setScrollUpChild(View view) {
        scrollUpChild = view;
    }
}
