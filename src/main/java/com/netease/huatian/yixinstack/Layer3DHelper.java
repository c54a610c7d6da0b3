package com.netease.huatian.yixinstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.netease.huatian.yixinstack.view.Layer3DLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a stack of cards: the Layer3DLayout children of the container are its layers, the last
 * child (drawn on top) being the front one. Each layer is bound to one data item through the
 * listener, and with fling enabled the front card can be dragged and thrown to either side, which
 * moves the stack on to the next item.
 */
public class Layer3DHelper {

    /**
     * The card was thrown to the right.
     */
    public static final int FLING_RIGHT = 0;
    /**
     * The card was thrown to the left.
     */
    public static final int FLING_LEFT = 1;

    private static final long FLING_DURATION = 250L;
    private static final long RESTORE_DURATION = 200L;

    public interface FlingListener {
        /**
         * Binds the item at dataIndex to a layer; layerIndex 0 is the front card.
         */
        void onBindView(View view, int dataIndex, int layerIndex);

        int getCount();

        void onFlingCancel(int type);

        void onFlingStart(int type);

        /**
         * The front card has left; type is FLING_RIGHT or FLING_LEFT.
         */
        void onFlingEnd(int type);
    }

    private final ViewGroup mContainer;
    private final FlingListener mListener;
    private final boolean mFlingEnabled;
    private final List<Layer3DLayout> mLayers = new ArrayList<>();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private int mCurrentIndex = 0;
    private boolean mAnimating = false;

    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;

    public Layer3DHelper(View container, FlingListener listener, boolean flingEnabled) {
        mContainer = (ViewGroup) container;
        mListener = listener;
        mFlingEnabled = flingEnabled;
        ViewConfiguration configuration = ViewConfiguration.get(container.getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;

        // Front first: the last child is drawn on top.
        for (int i = mContainer.getChildCount() - 1; i >= 0; i--) {
            View child = mContainer.getChildAt(i);
            if (child instanceof Layer3DLayout) {
                mLayers.add((Layer3DLayout) child);
            }
        }
        bindLayers();
        if (mFlingEnabled && !mLayers.isEmpty()) {
            mLayers.get(0).setOnTouchListener(mTouchListener);
        }
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Binds every layer again from the current item on; layers past the last item are hidden.
     */
    public void bindLayers() {
        int count = mListener.getCount();
        for (int layerIndex = 0; layerIndex < mLayers.size(); layerIndex++) {
            Layer3DLayout layer = mLayers.get(layerIndex);
            int dataIndex = mCurrentIndex + layerIndex;
            layer.setLayerIndex(layerIndex);
            if (dataIndex < count) {
                layer.setVisibility(View.VISIBLE);
                mListener.onBindView(layer, dataIndex, layerIndex);
            } else {
                layer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Throws the front card out to one side, as a fling by hand would.
     */
    public void fling(int type) {
        if (mAnimating || mLayers.isEmpty() || mCurrentIndex >= mListener.getCount()) {
            return;
        }
        flingOut(mLayers.get(0), type);
    }

    private void flingOut(final Layer3DLayout front, final int type) {
        mAnimating = true;
        mListener.onFlingStart(type);
        float width = mContainer.getWidth() > 0 ? mContainer.getWidth() : front.getWidth();
        float targetX = (type == FLING_RIGHT ? 1.5f : -1.5f) * width;
        front.animate()
                .translationX(targetX)
                .rotation(type == FLING_RIGHT ? 20f : -20f)
                .alpha(0f)
                .setDuration(FLING_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        front.animate().setListener(null);
                        mAnimating = false;
                        mCurrentIndex++;
                        bindLayers();
                        mListener.onFlingEnd(type);
                    }
                })
                .start();
    }

    private void restore(final Layer3DLayout front, final int type) {
        mAnimating = true;
        front.animate()
                .translationX(0f)
                .translationY(0f)
                .rotation(0f)
                .setDuration(RESTORE_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        front.animate().setListener(null);
                        mAnimating = false;
                        mListener.onFlingCancel(type);
                    }
                })
                .start();
    }

    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mAnimating || !(v instanceof Layer3DLayout)) {
                return false;
            }
            Layer3DLayout front = (Layer3DLayout) v;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mDragging = false;
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    mVelocityTracker.clear();
                    mVelocityTracker.addMovement(event);
                    // Taken so the move events come here; a tap is passed back on release.
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                    }
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                        mDragging = true;
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mDragging) {
                        front.setDragOffset(dx, dy);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    float dx = event.getRawX() - mDownX;
                    float velocityX = 0f;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.addMovement(event);
                        mVelocityTracker.computeCurrentVelocity(1000);
                        velocityX = mVelocityTracker.getXVelocity();
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    if (!mDragging) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            v.performClick();
                        }
                        return true;
                    }
                    mDragging = false;
                    int type = dx >= 0 ? FLING_RIGHT : FLING_LEFT;
                    // Thrown when dragged past a third of the width, or let go fast enough
                    // towards the side it was moving to.
                    boolean farEnough = Math.abs(dx) > v.getWidth() / 3f;
                    boolean fastEnough = Math.abs(velocityX) > mMinFlingVelocity && velocityX * dx > 0;
                    if ((farEnough || fastEnough) && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        flingOut(front, type);
                    } else {
                        restore(front, type);
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    };
}
