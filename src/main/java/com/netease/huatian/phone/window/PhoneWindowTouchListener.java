/*
 * Lets the user drag the floating button and still tap it. On press it records the raw touch point
 * and the window position; each move shifts the window by the finger's offset, clamped to the
 * screen area captured at construction. Because every event is consumed, a tap is recognised by
 * timing: a release within 100 ms of the press calls performClick.
 */
package com.netease.huatian.phone.window;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.netease.huatian.common.utils.app.PhoneUtils;

public class PhoneWindowTouchListener implements View.OnTouchListener {
    private int maxY;
    private View targetView;
    private WindowManager windowManager;

    private Point downPoint; // 第一次点按下时的触摸点位坐标
    private Point viewStartPoint; // 第一次点按下时view的坐标
    private long downTime; // 第一次点按下时的时间
    private int maxX;


    public PhoneWindowTouchListener(View targetView, WindowManager windowManager) {
        this.targetView = targetView;
        this.windowManager = windowManager;
        Rect size = PhoneUtils.getVisibleScreenRect();
        // Screen bounds are read once here; the vertical limit excludes the navigation bar so the
        // button cannot sit behind it.
        maxY = size.height() - PhoneUtils.getNavigationBarHeight();
        maxX = size.width();
        int h = getLayoutParams().height;
        int width = getLayoutParams().width;
        int x1 = getLayoutParams().x;
        int y1 = getLayoutParams().y;
    }

    /**
     * 每次都重新获取，因为view的layout可能会发生变化。
     */
    private WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) targetView.getLayoutParams();
        return params;
    }

    private void moveView(int xOffset, int yOffset) {
        WindowManager.LayoutParams params = getLayoutParams();
        // 表示可以移动到屏幕最右边
        int newPlaceX = viewStartPoint.x + xOffset;
        params.x = Math.min(maxX - params.width, Math.max(0, newPlaceX));
        int newPlaceY = viewStartPoint.y + yOffset;
        params.y = Math.min(maxY - params.height, Math.max(0, newPlaceY));
        // Applies the moved coordinates to the live overlay window.
        windowManager.updateViewLayout(targetView, params);
        int x = params.x;
        int y = params.y;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downPoint = new Point((int) event.getRawX(), (int) event.getRawY());
                // 先获得按下时view的坐标，移动之后和第一次down的offset更新view的坐标。
                WindowManager.LayoutParams layoutParams = getLayoutParams();
                viewStartPoint = new Point(layoutParams.x, layoutParams.y);
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is skipped when the view is as wide as the screen, since it has no room
                // to move sideways.
                if (maxX != getLayoutParams().width) {
                    int xOffset = (int) (event.getRawX() - downPoint.x);
                    int yOffset = (int) (event.getRawY() - downPoint.y);
                    moveView(xOffset, yOffset);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Counts only press duration, not distance, so any release within 100 ms is
                // treated as a click.
                if (System.currentTimeMillis() - downTime < 100) {
                    targetView.performClick();
                }
                break;
        }
        action = event.getAction();

        // Consuming every event prevents the view's own click detection from running, which is why
        // performClick is called above.
        return true;
    }
}
