/*
 * A ViewPager that passes two more kinds of events to listeners. dispatchLeftClick and
 * dispatchRightClick forward to the click listener when the caller invokes them, and every scroll
 * change reports the new and old scroll offsets in pixels along with the pager itself.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ImageViewPager extends ViewPager {
    public interface OnClickListener {
        void onRightClick();
        void onLeftClick();
    }

    public interface OnScrollChangedListener {
        void onPageScrolled(ViewPager view, final int l, final int t, final int oldl, final int oldt);
    }

    private OnScrollChangedListener scrollChangedListener;
    /**
     * Public as well as settable through setClickListener; a null value makes the dispatch methods
     * do nothing.
     */
    public OnClickListener clickListener;

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dispatchLeftClick() {
        if ( clickListener != null) {
            clickListener.onLeftClick();
        }
    }

    public void dispatchRightClick() {
        if ( clickListener != null) {
            clickListener.onRightClick();
        }
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            // Values come straight from View.onScrollChanged, so l is the pager's horizontal
            // scroll offset in pixels, not a page index.
            scrollChangedListener.onPageScrolled(this, l, t, oldl, oldt);
        }
    }

    public void setClickListener(final OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnScrollChangedListener(final OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

}
