/*
 * Draws a horizontal seek bar and turns touches into a progress between 0 and mMax. onTouchEvent
 * maps the finger's x to a progress with progressAt and hands it to updateProgress, which clamps
 * it, stores it, redraws and tells the listener. The mDragging flag, set from press to release,
 * enlarges the thumb in onDraw and makes setProgress ignore outside updates. Drawing and the
 * x-to-progress mapping share one track, inset at both ends by the thumb's touch radius.
 */
package com.netease.huatian.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Seek bar drawn as a rounded track, the played part over it and a round thumb at the progress.
 * Dragging anywhere on the bar moves the thumb; the listener hears the drag's start, each move,
 * each progress change and the release.
 */
public class QSeekBar extends View {

    public interface OnSeekBarChangeListener {
        /**
         * Each move of the finger while dragging, before the progress changes.
         */
        void onTouchMoved(QSeekBar seekBar, int progress, float progressFloat, boolean fromUser);

        void onStartTrackingTouch(QSeekBar seekBar);

        void onStopTrackingTouch(QSeekBar seekBar, int progress, float progressFloat);

        void onProgressChanged(QSeekBar seekBar, int progress, float progressFloat, boolean fromUser);
    }

    private Paint mPaint;
    private int mMax = 100;
    /**
     * Kept as a float so a drag can stop between whole steps; getProgress rounds it, e.g. 49.6
     * gives 50. Always within 0..mMax.
     */
    private float mProgress;
    private int mTrackColor = 0xFFE5E5E5;
    private int mProgressColor = 0xFFF04848;
    private int mThumbColor = 0xFFF04848;
    private float mTrackHeight;
    private float mThumbRadius;
    /**
     * The thumb's radius while dragging, and also the inset of the track at each end, so the
     * enlarged thumb is not cut off at 0 or mMax.
     */
    private float mThumbTouchRadius;
    private boolean mDragging;
    private OnSeekBarChangeListener mListener;

    public QSeekBar(Context context) {
        this(context, null);
    }

    public QSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes are in dp turned into pixels; at density 2 the track is 4 px thick and the thumb
        // 12 px, or 16 px while dragged.
        float density = getResources().getDisplayMetrics().density;
        mTrackHeight = 2 * density;
        mThumbRadius = 6 * density;
        mThumbTouchRadius = 8 * density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Non-positive values are ignored; the progress is clamped into the new range.
     */
    public void setMax(int max) {
        // mMax must stay positive because onDraw and progressAt divide by or multiply with it.
        // Progress is never negative, so it only needs clamping from above.
        if (max <= 0 || max == mMax) {
            return;
        }
        mMax = max;
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        invalidate();
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    public float getProgressFloat() {
        return mProgress;
    }

    /**
     * Ignored while the user drags the thumb, so a playback tick does not pull it from under the
     * finger.
     */
    public void setProgress(int progress) {
        if (mDragging) {
            return;
        }
        updateProgress(progress, false);
    }

    public void setTrackColor(int color) {
        mTrackColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        mThumbColor = color;
        invalidate();
    }

    private void updateProgress(float progress, boolean fromUser) {
        float clamped = Math.max(0, Math.min(mMax, progress));
        // A value that clamps to the stored one, such as a drag beyond the end, causes neither a
        // redraw nor a listener call.
        if (clamped == mProgress) {
            return;
        }
        mProgress = clamped;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, getProgress(), mProgress, fromUser);
        }
    }

    private float getTrackLeft() {
        return getPaddingLeft() + mThumbTouchRadius;
    }

    private float getTrackRight() {
        return getWidth() - getPaddingRight() - mThumbTouchRadius;
    }

    /**
     * Maps a touch x to an unclamped progress: with a 300 px width, no padding and a 16 px touch
     * radius, the track runs from 16 to 284, so x = 150 gives (150 − 16) / 268 × 100 = 50. A touch
     * left of the track gives a negative value, which the callers clamp.
     */
    private float progressAt(float x) {
        float left = getTrackLeft();
        float width = getTrackRight() - left;
        // A view narrower than twice the touch radius has no track; returning 0 avoids dividing by
        // zero or a negative width.
        if (width <= 0) {
            return 0;
        }
        return (x - left) / width * mMax;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Enough height for the enlarged thumb and enough width for a track as long as that
        // thumb's diameter; at density 2 that is 32 × 64 px plus padding.
        int minHeight = (int) Math.ceil(mThumbTouchRadius * 2) + getPaddingTop() + getPaddingBottom();
        int minWidth = (int) Math.ceil(mThumbTouchRadius * 4) + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(Math.max(minWidth, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(minHeight, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getTrackLeft();
        float right = getTrackRight();
        if (right <= left) {
            return;
        }
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // mMax is positive, so the ratio lies in 0..1 and thumbX within the track.
        float thumbX = left + (right - left) * (mProgress / mMax);

        mPaint.setStrokeWidth(mTrackHeight);
        mPaint.setColor(mTrackColor);
        canvas.drawLine(left, centerY, right, centerY, mPaint);
        mPaint.setColor(mProgressColor);
        canvas.drawLine(left, centerY, thumbX, centerY, mPaint);

        mPaint.setColor(mThumbColor);
        canvas.drawCircle(thumbX, centerY, mDragging ? mThumbTouchRadius : mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it consumes no gesture and its parent can handle it.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    // The listener hears the start before the progress jumps to the pressed point,
                    // so the onProgressChanged with fromUser true that follows already falls
                    // inside the drag.
                    mListener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(event.getX()), true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    // Clamped here as well so onTouchMoved gets a value within 0..mMax even when
                    // the finger is past an end.
                    float progress = Math.max(0, Math.min(mMax, progressAt(event.getX())));
                    if (mListener != null) {
                        mListener.onTouchMoved(this, Math.round(progress), progress, true);
                    }
                    updateProgress(progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Cleared before the listener is called, so a setProgress made from
                    // onStopTrackingTouch is not ignored.
                    mDragging = false;
                    // Only a real release moves the progress to the lifted point; on a cancel the
                    // last moved value stays.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        updateProgress(progressAt(event.getX()), true);
                    }
                    invalidate();
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this, getProgress(), mProgress);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
