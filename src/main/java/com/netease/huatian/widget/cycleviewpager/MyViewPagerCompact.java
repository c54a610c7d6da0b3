package com.netease.huatian.widget.cycleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Scroller;

/**
 * MyViewPager whose settling Scroller can be replaced, so a subclass can choose how long and
 * along which curve a page change slides.
 */
public class MyViewPagerCompact extends MyViewPager {

    public MyViewPagerCompact(Context context) {
        super(context);
    }

    public MyViewPagerCompact(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect from the next page change; a slide under way is finished first.
     */
    public void setScroller(Scroller scroller) {
        if (scroller == null) {
            return;
        }
        if (mScroller != null && !mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller = scroller;
    }
}
