/*
 * Turns touches on the floating window into drags and taps. A drag moves the mini window within
 * the usable screen, and a tap, judged 100 ms after the press, toggles between the mini window and
 * full screen. Each resize goes through a new FloatViewWrapper. The mini window's position and
 * size are kept in initX, initY, initWidth and initHeight so collapse can return to them.
 */
package com.netease.huatian.music.play;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.netease.huatian.common.utils.app.PhoneUtils;

public class FloatViewTouchListener implements View.OnTouchListener {
    private FloatView floatView;
    private WindowManager windowManager;
    private int lastAction;
    private Point downPoint;
    private Point windowStartPoint;
    private int screenWidth;
    private int usableHeight;
    private int initHeight;
    private int initWidth;
    private int initX;
    private int initY;

    /**
     * Construct only after the view has been added to the WindowManager, since the initial size
     * and position are read from its WindowManager.LayoutParams.
     */
    public FloatViewTouchListener(FloatView floatView, WindowManager wm) {

        this.floatView = floatView;
        this.windowManager = wm;
        Rect usableRect = PhoneUtils.getVisibleScreenRect();

        // Usable height excludes the navigation bar, matching the full-size container in
        // FloatView.
        usableHeight = usableRect.height() - PhoneUtils.getNavigationBarHeight();
        screenWidth = usableRect.width();

        initHeight = getWindowParams().height;
        initWidth = getWindowParams().width;
        initX = getWindowParams().x;
        initY = getWindowParams().y;

    }

    private WindowManager.LayoutParams getWindowParams() {
        return (WindowManager.LayoutParams) floatView.getLayoutParams();
    }

    // A touch already released when this runs counts as a tap
    private class ClickChecker implements Runnable {
        @Override
        public void run() {
            // lastAction is written at the end of each onTouch, so a press still held or moving at
            // 100 ms does not toggle, and neither does a tap released after that point.
            if (lastAction == MotionEvent.ACTION_UP) {
                toggleExpand();
            }
        }
    }

    private void moveWindow(int offsetX, int offsetY) {

        WindowManager.LayoutParams windowParams = getWindowParams();

        // Clamped so the window stays fully on screen. Example: screenWidth 1080, width 259, start
        // x 700 and a +200 drag give 900, capped to 821.
        int targetX = Math.max(0, windowStartPoint.x + offsetX);
        targetX = Math.min(
                screenWidth - windowParams.width -
                        0,
                targetX);
        int targetY = Math.max(0, windowStartPoint.y + offsetY);
        targetY = Math.min(usableHeight - windowParams.height, targetY);
        windowParams.x = targetX;
        windowParams.y = targetY;
        windowManager.updateViewLayout(floatView, windowParams);
        // Keeping the dragged position lets collapse return the window there rather than to where
        // it first appeared.
        initX = targetX;
        initY = targetY;
    }

    private void toggleExpand() {
        // Only expand sets the window width to the full screen width, so equality marks the
        // expanded state.
        if (screenWidth == getWindowParams().width) {
            collapse();
        } else {
            expand();
        }
    }

    public void collapse() {
        floatView.collapse();
        FloatViewWrapper floatViewWrapper = new FloatViewWrapper(floatView, windowManager);
        Rect targetRect = new Rect(initX, initY, initX + initWidth, initY + initHeight);
        floatViewWrapper.setBounds(targetRect);
        floatView.setWebTouchable(false);
    }

    public void expand() {
        FloatViewWrapper floatViewWrapper = new FloatViewWrapper(floatView, windowManager);
        Rect targetRect = new Rect(0, 0, screenWidth, usableHeight);
        // Touch on the page is enabled before the window grows; collapse disables it after
        // shrinking.
        floatView.setWebTouchable(true);
        floatViewWrapper.setBounds(targetRect);
        floatView.expand();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While expanded, the press is declined, so the gesture is neither dragged nor
                // checked for a tap.
                if (floatView.isExpanded()) {
                    return false;
                }
                downPoint = new Point(((int) event.getRawX()), (int) event.getRawY());
                WindowManager.LayoutParams windowParams = getWindowParams();
                windowStartPoint = new Point(windowParams.x, windowParams.y);
                floatView.postDelayed(new ClickChecker(), 100);
                break;
            case MotionEvent.ACTION_MOVE:
                // No dragging while the window spans the screen width.
                if (screenWidth != getWindowParams().width) {
                    moveWindow((int) (event.getRawX() - downPoint.x), (int) (event.getRawY() - downPoint.y));
                }
                break;
        }
        lastAction = event.getAction();
        return true;
    }
}
