/*
 * Scales ViewPager pages vertically while they scroll, between a resting 0.85 and nearly 1.0 for
 * the centred page. The constructor registers the instance as the pager's page-change listener.
 * onPageScrolled does all the work, taking its views from the CardAdapter; the other callbacks and
 * transformPage do nothing.
 */
package com.netease.huatian.love.cardcore;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.netease.huatian.common.log.L;

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    /**
     * Defaults to false, so onPageScrolled changes no scale until setEnabled(true) is called.
     */
    private boolean enabled;
    private CardAdapter adapter;

    public ShadowTransformer(ViewPager pager, CardAdapter adapter) {
        pager.addOnPageChangeListener(this);
        this.adapter = adapter;
    }
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void transformPage(View page, float position) {

    }

    // 根据滑动偏移缩放当前页及相邻页
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        adapter.getScale();

        //判断是否是向前翻页
        boolean isFirst = (lastOffset < offset);
        int next = 0;
        int nextNext = 0;
        float realOffset = 0f;
        int curPosition = 0;

        // At rest, realOffset is 0: the current page scales to nearly 1.0 and both neighbours to
        // 0.85.
        if (offsetPixels == 0) {
            nextNext = position + 1;
            next = position - 1;
            realOffset = 0;
            curPosition = position;
        } else if (isFirst) {//向前翻页

            // When paging forward, the page being entered is position + 1 and the page being left
            // is position. With position 2 and offset 0.3, realOffset is 0.7, so page 2 scales to
            // 0.955, page 3 to 0.895 and page 4 stays at 0.85.
            nextNext =  position + 2;
            next = position;
            realOffset = 1 - offset;
            curPosition = position + 1;
        } else {//向后翻页
            // When paging backward with position 2 and offset 0.3, page 3 scales to 0.895, page 2
            // to 0.955 and page 1 stays at 0.85.
            nextNext = position - 1;
            next = position + 1;

            curPosition = position;
            realOffset = offset;
        }

        if (isValidPosition(nextNext)) {
            View view = adapter.getView2(nextNext);
            if (( view != null) && enabled) {
                // The page beyond the two moving pages stays at the resting 0.85.
                float realScale = 0.85F;
                view.setScaleY(realScale);
                L.info("ShadowTransformer",
                        "method->onPageScrolled nextNextPosition realOffset: " + realOffset + " finalScaled: " + realScale);
            }
        }
        if (isValidPosition(next)) {
             View view = adapter.getView2(next);
            if ( view != null && enabled) {
                // 0.14999998 plus 0.85 is just under 1.0, so a page at realOffset 1 is drawn at
                // almost full height.
                float realScale = realOffset * 0.14999998F + 0.85F;
                view.setScaleY(realScale);
            }
        }
        if (isValidPosition(curPosition)) {
             View view = adapter.getView2(curPosition);
            if ( view != null && enabled) {
                float realScale = (1 - realOffset) * 0.14999998F + 0.85F;
                view.setScaleY(realScale);
            }
        }

        // Kept for the next call, where comparing it with the new offset decides the direction; an
        // equal offset counts as backward.
        lastOffset = offset;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Positions outside 0 to getCount() - 1, such as -1 beside the first page, are skipped.
     */
    private boolean isValidPosition(int position) {
        return (position >= 0) && (position < adapter.getCount());
    }
    /**
     * Offset from the previous onPageScrolled call; it starts at 0.
     */
    private float lastOffset;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
