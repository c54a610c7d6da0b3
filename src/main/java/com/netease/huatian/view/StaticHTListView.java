/*
 * A ScrollDisabledListView whose measured height covers all of its rows, for placement inside
 * another scrolling container.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StaticHTListView extends ScrollDisabledListView {

    public StaticHTListView(Context context) {
        super(context);
    }

    public StaticHTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaticHTListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the incoming height spec and offers a large AT_MOST bound that is small enough
        // to leave the spec's mode bits intact, so the list becomes as tall as its content.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
