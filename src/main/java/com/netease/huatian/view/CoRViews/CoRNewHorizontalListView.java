/*
 * A HorizontalListView that detects horizontal drags and reports their start and end up the
 * Handler chain as event 1, without snapping on release. handleTouch runs on both the intercept
 * path and the touch path and shares downPoint and isDragging between them. On every event it also
 * resets the disallow-intercept request on this view, so interception is blocked only during a
 * move that is past touchSlop and more horizontal than vertical. onTouchEvent tracks recent x
 * positions only for the direction it logs at release.
 */
package com.netease.huatian.view.CoRViews;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.netease.huatian.common.log.L;
import com.netease.huatian.view.HorizontalListView;

public class CoRNewHorizontalListView extends HorizontalListView implements Handler {

    public CoRNewHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 30% of the system touch slop, truncated to an int: a scaled slop of 24 px gives
        // 7 px, so drags are recognised after very little travel.
        touchSlop = (int) (
                0.3F * ViewConfiguration.get(context)
                        .getScaledTouchSlop()
        );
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
    private PointF downPoint = null;
    private float prevX = 0f;
    private float lastX = 0f;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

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

        // On the event that creates downPoint, both distances are 0.
        float xDiff = Math.abs(me.getX() - downPoint.x);
        float yDiff = Math.abs(me.getY() - downPoint.y);

        L.log(this, "nova motion " + xDiff + "   " + yDiff + "   " + me.getAction());
        // The disallow flag is recomputed on every event: set only
        // for a move past the slop that is more horizontal than vertical.
        if(me.getAction()==MotionEvent.ACTION_MOVE) {
            if (xDiff > touchSlop && xDiff > yDiff) {

                // The request goes to this view rather than straight to the parent; the standard
                // ViewGroup implementation also passes it up to each ancestor.
                requestDisallowInterceptTouchEvent(true);

            }
            else {
                requestDisallowInterceptTouchEvent(false);
            }
        }else{
            requestDisallowInterceptTouchEvent(false);
        }
        switch (me.getAction()) {

            case MotionEvent.ACTION_MOVE:

                if (!handled) {
                    // Example with a 7 px slop: down at (50,50) and a move to (60,55) give xDiff
                    // 10 and yDiff 5, so the drag starts and later events are claimed.
                    if (xDiff > touchSlop) {
                        if (xDiff > yDiff) {
                            // event 1: horizontal drag started (data 1) / ended (data 0)
                            dispatchEvent(1, 1);
                            isDragging = true;
                            handled = true;
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Release only reports the end of the drag; the disallow request was already
                // cleared above for this non-move event.
                if (isDragging) {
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
        L.log(this, "distance touchcor" + ev.getAction());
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
                if (ev.getX() < prevX) {
                    L.log(this, "distance touchcortoR" + ev.getAction() + "ev.getX()" + ev.getX() + "preTouchX" + prevX);
                } else {
                    L.log(this, "distance touchcortoL " + ev.getAction() + "ev.getX()" + ev.getX() + "preTouchX" + prevX);
                    L.log(this, "distance touchcortoL" + ev.getAction());
                }
                prevX = 0f;
                lastX = 0f;
                break;
        }

        boolean handled = handleTouch(ev);

        if (handled == false)
            return super.onTouchEvent(ev);

        return true;
    }


}
