package com.netease.huatian.view.ViewPageIndicator;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a {@link ViewPager} is current and follows its paging.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
