/*
 * FrameLayout that keeps the height from its first measure: that pass measures normally and stores
 * the result, and later passes cap the height at the stored value, so the layout can shrink but
 * never grow past it. If the first measured height is zero, it stays unset and the next pass
 * measures freely again.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.huatian.common.log.L;

public class FixFrameLayout extends FrameLayout {

    private int fixedHeight = 0;
    public FixFrameLayout(Context context) {
        this(context, null);
    }

    public FixFrameLayout(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FixFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if(fixedHeight == 0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            fixedHeight = getMeasuredHeight();
        }else{
            // This AT_MOST spec replaces whatever height spec the parent sends, so after the first
            // pass the parent's own height limit is not used.
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.AT_MOST));
        }

        L.log("FixFrameLayout", "method->onMeasure height: " + fixedHeight +
                " measureHeight: " + getMeasuredHeight());
    }
}
