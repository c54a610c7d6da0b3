/*
 * Frame layout whose height is its measured width divided by a ratio read from XML attributes; the
 * ratio defaults to 1.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.huatian.R;

public class RatioFrameLayout extends FrameLayout {

    private float ratio = 1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures once to get the width, sets height to width / ratio (e.g. 300 / 1.5 = 200),
        // then measures again with that exact height so the children fit it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() *1d / ratio));
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout);
            // Reads the float at styleable index 2, falling back to 1 when it is absent.
            ratio = a.getFloat(2, 1);
            a.recycle();
        }

    }
}
