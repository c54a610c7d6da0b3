/*
 * Lets a view be swiped up to close. The constructor sets this object as the view's touch
 * listener, so every touch on the view passes through onTouch. A down records the raw Y. Moves
 * past the touch slop start a drag that shifts translationY upward with the finger. Up or cancel
 * then chooses between closing and springing back, using the distance and a VelocityTracker that
 * lives for one gesture. On closing, the view stays where it was dragged; the listener hears the
 * outcome and does the closing. A touch that never passed the slop ends as a click on up.
 */
package com.netease.huatian.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 让一个视图可以跟手上滑关闭：手指按住后视图随手指上移，松手时上移超过视图高度的一半（或快速上滑）算作关闭，
 * 否则弹回原位。结果通过 GestureViewListener.onGestureEnd 告知。
 */
public class CommonGestureView implements View.OnTouchListener {

    private static final long RESTORE_DURATION = 200;

    private final View mTargetView;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownY;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;
    private GestureViewListener mListener;

    public CommonGestureView(View targetView, Context context) {
        mTargetView = targetView;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Eight times the system's minimum fling speed, so only a firm flick closes the view: a
        // system minimum of 50 px/s gives 400 px/s.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
        mTargetView.setOnTouchListener(this);
    }

    public void setGestureViewListener(GestureViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // The tracker gets a copy in raw screen coordinates because the view moves under the
        // finger, which would skew view-relative positions and the measured speed; the copy is
        // recycled at once.
        MotionEvent screenEvent = MotionEvent.obtain(event);
        screenEvent.setLocation(event.getRawX(), event.getRawY());
        mVelocityTracker.addMovement(screenEvent);
        screenEvent.recycle();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                mDragging = false;
                // Taking the down lets the moves come here; a plain tap still reaches the
                // view's click listener through performClick below.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Only upwards: the view never moves below where it sits.
                    mTargetView.setTranslationY(Math.min(0, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A unit of 1000 gives pixels per second; upward motion is negative.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityY = mVelocityTracker.getYVelocity();
                // The tracker is released at the end of each gesture, and the next touch obtains a
                // new one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (!mDragging) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        v.performClick();
                    }
                    return true;
                }
                mDragging = false;
                // For a 600 px view, dragging up 350 px (translation -350) closes it since 350 >
                // 300; a 200 px drag closes it only when faster than the threshold, for example
                // -500 px/s against 400.
                boolean dismissed = -mTargetView.getTranslationY() > mTargetView.getHeight() / 2f
                        || velocityY < -mMinFlingVelocity;
                if (!dismissed) {
                    // Springs back from the current offset to 0 over RESTORE_DURATION
                    // milliseconds.
                    ObjectAnimator.ofFloat(mTargetView, "translationY", mTargetView.getTranslationY(), 0)
                            .setDuration(RESTORE_DURATION).start();
                }
                if (mListener != null) {
                    mListener.onGestureEnd(dismissed);
                }
                return true;
            default:
                // Other actions, such as a second finger going down, are left unconsumed.
                return false;
        }
    }

    public interface GestureViewListener {
        /**
         * @param isTrue true when the swipe closes the view, false when it went back
         */
        void onGestureEnd(boolean isTrue);
    }
}
