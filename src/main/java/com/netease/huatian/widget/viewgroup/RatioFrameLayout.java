/*
 * Measures the frame normally, then measures it again at exact sizes so that width divided by
 * height matches aspectRatio. resizeMode picks the side that changes: 1 keeps the width, 2 keeps
 * the height, 3 skips the adjustment, and any other value shrinks whichever side is too large.
 * Both values are read from XML attributes in the constructor and can be changed later through the
 * setters. The setters request a new layout only when the value actually changes.
 */
package com.netease.huatian.widget.viewgroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.huatian.ui.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A frame layout that resizes itself to match a specified aspect ratio.
 */
public final class RatioFrameLayout extends FrameLayout {

    /**
     * Resize modes for {@link RatioFrameLayout}.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResizeMode { }

    /**
     * Target width / height ratio; it stays 0 when no attributes are given, and any value at or
     * below 0 turns the adjustment off in onMeasure.
     */
    private float aspectRatio;
    private int resizeMode = 1;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RatioFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        // Attribute initialization.
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout, 0, 0);
            try {
                resizeMode = a.getInt(R.styleable.RatioFrameLayout_resizeMode, 1);
                aspectRatio = a.getFloat(R.styleable.RatioFrameLayout_aspectRatio, 1);
            } finally {
                // Recycling in finally releases the TypedArray even if reading an attribute
                // throws.
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // mode 3 leaves the measured size as it is
        if (resizeMode == 3 || aspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float viewAspectRatio = (float) width / height;
        // Relative mismatch between the target and the measured ratio: a target of 1.0 with a
        // measured 300x200 gives 1 / 1.5 - 1 = -0.33, meaning the view is too wide.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;
        // small deviations from the ratio are tolerated
        if (Math.abs(aspectDeformation) <= 0.01f) {
            return;
        }

        switch (resizeMode) {
            // For the 300x200, target 1.0 example, mode 1 yields 300x300 and mode 2 yields
            // 200x200.
            case 1:
                // width is kept, height follows the ratio
                height = (int) (width / aspectRatio);
                break;
            case 2:
                // height is kept, width follows the ratio
                width = (int) (height * aspectRatio);
                break;
            default:
                // A positive deformation means the view is too tall for the target ratio, so the
                // height is reduced; otherwise the width is reduced, so the result never exceeds
                // the first measurement.
                if (aspectDeformation > 0) {
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
        }

        // Measuring again with EXACTLY specs fixes this layout at the computed size and
        // re-measures the children against it.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Takes the full width / height ratio.
     */
    public void setAspectRatio(float aspectRatioWidth) {
        if (this.aspectRatio != aspectRatioWidth) {
            this.aspectRatio = aspectRatioWidth;
            requestLayout();
        }
    }

    public void setResizeMode(@ResizeMode int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }
}
