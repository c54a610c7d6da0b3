/*
 * Displays video in a TextureView whose measured size comes from a MeasureHelper. The video size,
 * sample aspect ratio, aspect mode and rotation are fed into the helper, each followed by
 * requestLayout, and onMeasure takes its dimensions from the helper. Rotation is also applied to
 * the view itself through setRotation.
 */
package com.netease.huatian.media.player.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A {@link View} that displays video using a {@link TextureView}.
 */
@TargetApi(14)
public class TextureRenderView extends TextureView implements IRenderView{

    /**
     * Holds the size, ratio and rotation inputs that onMeasure uses; every constructor creates it
     * through init.
     */
    private MeasureHelper measureHelper;

    public TextureRenderView(Context context) {
        super(context);
        init(context);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextureRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        measureHelper = new MeasureHelper(this);

    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Non-positive sizes are ignored, so the last valid size stays in effect.
        if (videoWidth > 0 && videoHeight > 0) {
            measureHelper.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        if (width > 0 && height > 0) {
            // MediaPlayerView passes the sample aspect ratio's numerator and denominator here as
            // width and height.
            measureHelper.setVideoSampleAspectRatio(width, height);
            requestLayout();
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(TextureRenderView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TextureRenderView.class.getName());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement is fully delegated to the helper and super.onMeasure is not called, so
        // setMeasuredDimension is required here.
        measureHelper.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    @Override
    public boolean hasSurface() {
        return false;
    }

    @Override
    public View getView() {
        // The render view is itself the View that MediaPlayerView adds to its content frame.
        return this;
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        measureHelper.setAspectMode(aspectRatio);
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        measureHelper.setVideoRotation(degree);
        // The rotation goes both to the helper for measuring and to setRotation for drawing.
        setRotation(degree);
        requestLayout();
    }
}
