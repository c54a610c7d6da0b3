package com.netease.huatian.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Like FixFrameLayout: remembers the height from the first measure and caps later measures at it,
 * so a resize (e.g. the soft keyboard) cannot make it taller. A custom bottom margin set later is
 * taken out of the remembered height.
 */
public class FixRelativeLayout extends RelativeLayout {

    private int fixedHeight = 0;
    private int customMargin = 0;

    public FixRelativeLayout(Context context) {
        this(context, null);
    }

    public FixRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCustomMargin(int margin) {
        if (fixedHeight > 0) {
            fixedHeight = Math.max(0, fixedHeight - (margin - customMargin));
        }
        customMargin = margin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            fixedHeight = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.AT_MOST));
        }
    }
}
