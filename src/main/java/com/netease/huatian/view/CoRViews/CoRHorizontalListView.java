/*
 * A HorizontalListView that takes horizontal drags away from its parent and snaps when the finger
 * lifts. handleTouch runs on both the intercept path and the touch path, and the two share
 * downPoint and isDragging. It measures movement from the gesture's first point, blocks parent
 * interception while the gesture is undecided, and reports the start and end of a drag up the
 * Handler chain as event 1. onTouchEvent also keeps a short x history, so a release moving left
 * scrolls to one screen width and any other release scrolls to 0.
 */
package com.netease.huatian.view.CoRViews;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.HorizontalListView;

public class CoRHorizontalListView extends HorizontalListView implements Handler {

    public CoRHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2dp distance converted to pixels; movement on an axis must exceed it before the
        // gesture is classified.
        touchSlop = Utils.dipToPx(context, 2f);
    }

    @Override
    public void dispatchEvent(int which, int data) {
        if (hasHandlerParent()) {
            Handler parent = (Handler) getParent();
            parent.dispatchEvent(which, data);
        }
    }

    private boolean isDragging = false;
    private int touchSlop;
    /**
     * Origin of the current gesture, taken from the first event handleTouch sees while it is null
     * and cleared on UP or CANCEL.
     */
    private PointF downPoint = null;
    private float prevX = 0f;
    private float lastX = 0f;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Once a drag is detected, returning true takes the rest of the gesture away from the
        // children.
        boolean handled = handleTouch(ev);

        if (handled == false)
            return super.onInterceptTouchEvent(ev);

        return true;
    }

    protected boolean hasHandlerParent() {
        return (getParent() instanceof Handler);
    }

    private boolean handleTouch(MotionEvent me) {

        boolean handled = isDragging;

        if (downPoint == null) {
            downPoint = new PointF(me.getX(), me.getY());
        }

        switch (me.getAction()) {

            case MotionEvent.ACTION_MOVE:

                if (!handled) {
                    // While the gesture is undecided, each move first forbids the parent to
                    // intercept, so an outer scroller cannot take the gesture before it is
                    // classified.
                    ViewGroup parent = (ViewGroup) getParent();
                    parent.requestDisallowInterceptTouchEvent(true);

                    float xDiff = Math.abs(me.getX() - downPoint.x);
                    float yDiff = Math.abs(me.getY() - downPoint.y);

                    // Example with a 6 px slop: down at (100,100) and a move to (110,104) give
                    // xDiff 10 and yDiff 4, so the drag starts; a move to (103,112) instead gives
                    // 3 and 12 and lets the parent intercept again.
                    if (xDiff > touchSlop) {
                        if (xDiff > yDiff) {
                            // event 1: horizontal drag started (data 1) / ended (data 0)
                            dispatchEvent(1, 1);
                            isDragging = true;
                            handled = true;
                        }
                    }
                    if (!handled && yDiff > touchSlop && yDiff >= xDiff) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (isDragging) {
                    ViewGroup parent = (ViewGroup) getParent();
                    parent.requestDisallowInterceptTouchEvent(false);
                    dispatchEvent(1, 0);
                    isDragging = false;
                }

                downPoint = null;
                break;
        }

        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        L.log(this,"distance touchcor" + ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 在actionDown的时候记下这个坐标
                prevX = lastX;
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                prevX = lastX;
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                // At release, prevX holds the x of the second-to-last recorded event: moves at 300
                // then 280 with a release at 270 scroll to screen width, while a release at 305 or
                // 300 scrolls to 0.
                if (ev.getX() < prevX) {
                    L.log(this,"distance touchcortoR" + ev.getAction() + "ev.getX()" + ev.getX() + "preTouchX" + prevX);

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToPosition(SystemUtils.getScreenWidthSafe(getContext()), true);
                        }
                    }, 50);
                } else {
                    L.log(this,"distance touchcortoL " + ev.getAction() + "ev.getX()" + ev.getX() + "preTouchX" + prevX);
                    L.log(this,"distance touchcortoL" + ev.getAction());
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToPosition(0, true);
                        }
                    }, 50);

                }
                prevX = 0f;
                lastX = 0f;
                break;
        }

        // Touch events also run handleTouch, because events sent straight to onTouchEvent skip
        // onInterceptTouchEvent.
        boolean handled = handleTouch(ev);

        if (handled == false)
            return super.onTouchEvent(ev);

        return true;
    }


}
