/*
 * Draws a one-shot fall of drops over a view. The first onSizeChanged with a real size seeds the
 * drops and starts an endless animator that only serves as a frame tick. Each tick moves every
 * drop by its speed times the wall time since the last tick, drops those below the bottom, and
 * redraws. onDraw paints whatever is left in the shared list. The animator cancels itself once the
 * list is empty, and stop() or detaching ends it at once.
 */
package com.netease.huatian.module.conversation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.netease.huatian.common.utils.DpAndPxUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 水滴下落效果：视图第一次得到尺寸时，一批水滴从顶部随机位置落下，全部落出底部后动画结束；
 * stop() 立即停止并清空。
 */
public class FlakeView extends View {
    private static final int FLAKE_COUNT = 20;

    private final List<Flake> mFlakes = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    private ValueAnimator mAnimator;
    /**
     * Wall time of the previous tick, so movement does not depend on the frame rate.
     */
    private long mLastFrameTime;
    /**
     * Never reset, so the fall runs once per view, even after stop() or a later size change.
     */
    private boolean mStarted;

    private static class Flake {
        float x;
        float y;
        float radius;
        /**
         * 像素/秒
         */
        float speed;
    }

    public FlakeView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99A6D8F5);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mStarted && w > 0 && h > 0) {
            mStarted = true;
            startFalling(w, h);
        }
    }

    private void startFalling(int width, int height) {
        mFlakes.clear();
        for (int i = 0; i < FLAKE_COUNT; i++) {
            Flake flake = new Flake();
            // Radius is 3 to 6 dp, since nextInt(4) gives 0..3.
            flake.radius = DpAndPxUtils.dpToPx(3 + mRandom.nextInt(4));
            flake.x = mRandom.nextFloat() * width;
            // 起点错开在视图上方，水滴陆续进入
            flake.y = -flake.radius - mRandom.nextFloat() * height / 2f;
            // Speed runs from half to one and a half view heights per second; with a height of
            // 1000 px that is 500 to 1500 px/s.
            flake.speed = height / 2f + mRandom.nextFloat() * height;
            mFlakes.add(flake);
        }
        // Seeded just before start, so the first tick measures from now and not from zero.
        mLastFrameTime = System.currentTimeMillis();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(1000);
        // Infinite repeat keeps updates coming; the 1000 ms duration only sets the repeat period,
        // as positions come from wall time.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long now = System.currentTimeMillis();
                // Example: 16 ms since the last tick at 1000 px/s moves a drop 16 px.
                float seconds = (now - mLastFrameTime) / 1000f;
                mLastFrameTime = now;
                Iterator<Flake> iterator = mFlakes.iterator();
                while (iterator.hasNext()) {
                    Flake flake = iterator.next();
                    flake.y += flake.speed * seconds;
                    // A drop is removed only once its top edge has passed the view's bottom.
                    if (flake.y - flake.radius > getHeight()) {
                        iterator.remove();
                    }
                }
                if (mFlakes.isEmpty()) {
                    // Ends the ticks once every drop has fallen out.
                    animation.cancel();
                }
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * 停止下落动画并清除所有水滴
     */
    public void stop() {
        // Nulled so a second stop() does nothing more.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mFlakes.clear();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator before detaching, so its ticks do not keep invalidating a view that
        // is off screen.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Flake flake : mFlakes) {
            canvas.drawCircle(flake.x, flake.y, flake.radius, mPaint);
        }
    }
}
