package com.netease.huatian.media.player.ui;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A {@link FrameLayout} that resizes itself to match a specified aspect ratio.
 */
public final class RatioFrameLayout extends FrameLayout {

    /**
     * The {@link RatioFrameLayout} will not resize itself if the fractional difference between its
     * default aspect ratio and requested aspect ratio falls below this threshold.
     */
    public static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({RESIZE_MODE_FIXED_WIDTH, RESIZE_MODE_FIXED_HEIGHT, RESIZE_MODE_FILL})
    public @interface ResizeMode {
    }
    /**
     * The default is RESIZE_MODE_FIXED_WIDTH.
     */
    private @ResizeMode
    int resizeMode = 1;
    private float aspectRatio;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
    }


    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // With FILL or a ratio of 0 or less, the size from the first measure pass stands.
        if (resizeMode == RESIZE_MODE_FILL || aspectRatio <= 0) {
            // Aspect ratio not set.
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float viewAspectRatio = (float) width / height;
        // Worked example: a 1080x1920 view gives 0.5625. A requested ratio of 1.778 gives a
        // deformation of about 2.16, well beyond the 1% tolerance.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            // We're within the allowed tolerance.
            return;
        }

        switch (resizeMode) {
            case RESIZE_MODE_FIXED_WIDTH:
                height = (int) (width / aspectRatio);
                break;
            case RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * aspectRatio);
                break;
            // FILL returned earlier, so this branch handles any other mode value. A positive
            // deformation means the view is too tall, so the height shrinks: 1080 / 1.778 gives
            // 607. Otherwise the width shrinks.
            default:
                if (aspectDeformation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
        }
        // Measuring again with EXACTLY specs makes the children lay out at the corrected size.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /**
     * Set the aspect ratio that this {@link RatioFrameLayout} should satisfy.
     *
     * @param widthHeightRatio The width to height ratio.
     */
    public void setAspectRatio(float widthHeightRatio) {
        if (aspectRatio != widthHeightRatio) {
            aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    /**
     * Sets the resize mode which can be of value {@link RatioFrameLayout#RESIZE_MODE_FIXED_WIDTH},
     * {@link RatioFrameLayout#RESIZE_MODE_FIXED_HEIGHT} or {@link RatioFrameLayout#RESIZE_MODE_FILL}.
     *
     * @param resizeMode The resize mode.
     */
    public void setResizeMode(@ResizeMode int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

}
