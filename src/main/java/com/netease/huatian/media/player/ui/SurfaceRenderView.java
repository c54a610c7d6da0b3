/*
 * A SurfaceView used as the video render target, which sizes itself through a MeasureHelper. The
 * video size, sample aspect ratio, aspect mode and rotation are each passed to the helper,
 * followed by a layout request, so onMeasure recomputes the view's size from them. The video size
 * also fixes the surface buffer size.
 */
package com.netease.huatian.media.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A {@link View} that displays video using a {@link SurfaceView}. Its surface is fixed to the
 * video size, so the player checks that size before resuming on a changed surface.
 */
public class SurfaceRenderView extends SurfaceView implements IRenderView {

    /**
     * Holds the video size, aspect ratio and rotation that onMeasure turns into a measured size.
     * Each constructor creates it.
     */
    private MeasureHelper measureHelper;

    public SurfaceRenderView(Context context) {
        super(context);
        init(context);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        measureHelper = new MeasureHelper(this);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Zero or negative sizes are ignored, which keeps the last valid size.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
            // The buffer matches the video's pixels, and the view's size comes from measuring, so
            // the buffer is scaled onto the view.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        if (width > 0 && height > 0) {
            // These values become the sample aspect ratio rather than the video size. Zero or
            // negative values are ignored.
            measureHelper.setVideoSampleAspectRatio(width, height);
            requestLayout();
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services see this class's name instead of SurfaceView's.
        event.setClassName(SurfaceRenderView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SurfaceRenderView.class.getName());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper computes the size from the parent's constraints and the stored video values.
        // Both results must be passed to setMeasuredDimension.
        measureHelper.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    @Override
    public boolean hasSurface() {
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        // The new aspect mode applies only after the layout requested next.
        measureHelper.setAspectMode(aspectRatio);
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        // A SurfaceView can't be rotated as a view, so the rotation only goes to the measuring.
        measureHelper.setVideoRotation(degree);
        requestLayout();
    }
}
