/*
 * ScrollView that lets its single child be dragged past the top or bottom scroll edge at half the
 * finger's speed, then springs it back when the finger lifts. On a move at an edge, the child's
 * layout bounds are shifted directly, and the first shift stores the unshifted bounds in
 * originalRect. On up or cancel, resetPosition restores those bounds with a short animation and
 * empties the rect. moved forces the first move of each gesture to shift by zero, because lastY is
 * only updated on moves and still holds the previous gesture's value.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class OverScrollView extends ScrollView {

    private View child;
    private Rect originalRect = new Rect();
    private float lastY;// 最后y坐标
    private boolean moved = false;

    public OverScrollView(Context context) {
        super(context);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Only the first child is tracked, and touch handling is skipped when the view was
        // inflated without one.
        if (getChildCount() > 0)
            child = getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (child != null)
            handleTouch(ev);
        return super.onTouchEvent(ev);
    }

    public void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float y = lastY;
                lastY = ev.getY();
                // 计算偏移量
                int offset = (int) (y - lastY);
                if (!moved) {
                    offset = 0;
                }

                if (isAtEdge()) {
                    // 第一次记录
                    if (originalRect.isEmpty()) {
                        // Stored only while the rect is empty, so later shifts in the same drag
                        // cannot overwrite the bounds to return to.
                        originalRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    }
                    // Integer halving means a one-pixel step moves nothing, and an offset of -3
                    // moves the child down by 1.
                    child.layout(child.getLeft(), child.getTop() - offset / 2, child.getRight(), child.getBottom()
                            - offset / 2);

                }

                moved = true;
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restores only when a shift was recorded; always rearms the zero-offset first move.
                if (hasMoved()) {
                    resetPosition();
                }
                moved = false;
                break;
        }
    }

    /**
     * 重置位置。
     */
    public void resetPosition() {
        // 来一个动画
        TranslateAnimation transAnimation2 = new TranslateAnimation(0, 0, child.getTop(), originalRect.top);
        transAnimation2.setDuration(200);
        child.startAnimation(transAnimation2);
        child.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        // Emptying the rect makes hasMoved false again, so the next edge drag records fresh
        // bounds.
        originalRect.setEmpty();
    }

    /**
     * 是否需要重置。
     */
    public boolean hasMoved() {
        return !originalRect.isEmpty();
    }

    /**
     * 判断是否滑动到边缘。
     */
    public boolean isAtEdge() {
        // last is the largest scroll position. When the child is shorter than the view, last is
        // negative and only scrollY 0 counts as an edge.
        int last = child.getMeasuredHeight() - getHeight();
        int scrollY = getScrollY();

        return (scrollY == 0 || scrollY == last);
    }

}
