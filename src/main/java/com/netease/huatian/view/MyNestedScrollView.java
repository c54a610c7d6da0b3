/*
 * NestedScrollView that forwards each scroll change to its callbacks and tells an optional
 * listener when the content reaches the top or bottom. Each edge report sets a flag that blocks
 * repeats, and a Handler message clears that flag 200ms later. While needIntercept is set, all
 * touch events are swallowed before dispatch, so touch cannot scroll the view or its content.
 */
package com.netease.huatian.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MyNestedScrollView extends NestedScrollView {

    public interface OnScrollCallback {
        public void onScroll(int l, int t, int oldl, int oldt);
    }

    /**
     * Cleared in onDetachedFromWindow.
     */
    private List<OnScrollCallback> callbacks = new ArrayList<OnScrollCallback>();
    public interface OnScrollViewTopAndBottomListener {
        void onScrollToBottom();
        void onScrollToTop();
    }

    boolean needIntercept = false;
    OnScrollViewTopAndBottomListener scrollListener;

    public MyNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyNestedScrollView(Context context) {
        super(context);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so the view ignores touches until the flag is
        // cleared.
        if(needIntercept)
            return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        callbacks.clear();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollCallback callback : callbacks) {
            callback.onScroll(l, t, oldl, oldt);
        }

        if (scrollListener != null) {
            // Edge checks run only when a listener is set. Top takes precedence, so at scrollY 0
            // the bottom check is skipped.
            if (getScrollY() == 0) {
                // atTop stays true for 200ms after a report, so scroll changes at the top inside
                // that window report nothing. A change at scrollY 0 after the reset reports the
                // top again.
                if (!atTop) {
                    atTop = true;
                    handler.sendEmptyMessageDelayed(MSG_SCROLL_STATE, 200);
                    scrollListener.onScrollToTop();
                }
            } else {
                View currentView = getChildAt(0);
                // Bottom means the child's measured height exactly equals scrollY plus this view's
                // height. For example, child 3000, view 1000 and scrollY 2000 match; any other sum
                // is not reported.
                if (currentView != null && currentView.getMeasuredHeight() == (getScrollY() + getHeight())) {
                    if (!atBottom) {
                        atBottom = true;
                        handler.sendEmptyMessageDelayed(MSG_SCROLL_STATE_BOTTOM, 200);
                        scrollListener.onScrollToBottom();
                    }

                }
            }
        }
    }

    private static final int MSG_SCROLL_STATE = 0;
    private static final int MSG_SCROLL_STATE_BOTTOM = 1;
    boolean atTop = false;
    boolean atBottom = false;
    // resets the top/bottom flags after a short delay so the callbacks are not fired repeatedly
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCROLL_STATE:
                    atTop = false;
                    break;
                case MSG_SCROLL_STATE_BOTTOM:
                    atBottom = false;
                    break;
                default:
                    break;
            }
        }
    };

    public void setOnScrollTopAndBottomListeners(OnScrollViewTopAndBottomListener listener) {
        this.scrollListener = listener;
    }

    public void setNeedIntercept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }
}
