/*
 * Image view whose measured height is its width times a ratio set through setRatio; the ratio
 * starts at 0, so the height is 0 until it is set.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RatioImageView extends ImageView{

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RatioImageView(Context context) {
        super(context);
    }

    private float ratio;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec alone, ignoring the drawable's size; height is truncated, e.g.
        // 200 × 0.75 = 150.
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = (int) (width * ratio);
        setMeasuredDimension(width, height);
    }

    public void setRatio(float ratio){
        this.ratio = ratio;
    }
}
