/*
 * Keeps a horizontal row of tabs in step with a ViewPager. notifyDataSetChanged rebuilds the row
 * by letting the IndicatorAdapter add views for each page and wiring every added view's click to
 * setCurrentItem. selectTab tracks the single selected index, toggles the old and new tabs,
 * scrolls the row and tells the adapter. The indicator registers itself as the pager's page
 * listener, selects on onPageSelected and forwards every page event to an optional outer listener.
 * setViewPager and setIndicatorAdapter both rebuild the row, so they can be called in either
 * order.
 */
package com.netease.huatian.widget.Indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A scrollable row of tabs for a ViewPager. The IndicatorAdapter adds each page's tab view;
 * tapping a tab moves the pager there, and the selected tab follows the pager.
 */
public class CustomTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface IndicatorAdapter {
        /**
         * Called with focus true for the newly selected tab and false for the one it replaces.
         */
        void onTabSelectionChanged(int tabIndex, boolean hasFocus);

        /**
         * Adds the tab view for tabIndex to parentView.
         */
        void addTabView(ViewGroup parentView, int tabIndex);
    }

    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private IndicatorAdapter indicatorAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * -1 means no tab is selected; a rebuild resets it so the following selectTab is not skipped
     * as a repeat.
     */
    private int selectedIndex = -1;

    public CustomTabPageIndicator(Context context) {
        this(context, null);
    }

    public CustomTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setIndicatorAdapter(IndicatorAdapter indicatorAdapter) {
        this.indicatorAdapter = indicatorAdapter;
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager pager) {
        // The same pager again returns early, so this listener is not added twice and the row is
        // not rebuilt.
        if (viewPager == pager) {
            return;
        }
        // The old pager is detached so its page changes stop moving this row's selection.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page events after the indicator has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Rebuilds the tabs, one per page of the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        selectedIndex = -1;
        // With any of the three missing, the row stays empty; whichever setter supplies the last
        // one triggers the full rebuild.
        if (viewPager == null || viewPager.getAdapter() == null || indicatorAdapter == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // The child count is recorded before the adapter adds, so every view added for page i,
            // and only those, gets a click listener for page i.
            int before = tabLayout.getChildCount();
            indicatorAdapter.addTabView(tabLayout, i);
            // Copied to a final local so each click listener captures its own page index.
            final int index = i;
            for (int j = before; j < tabLayout.getChildCount(); j++) {
                tabLayout.getChildAt(j).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentItem(index);
                    }
                });
            }
        }
        // selectedIndex was just reset, so the pager's current page is marked even if it matches
        // the selection before the rebuild.
        selectTab(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // If the pager has already reported the new page through onPageSelected, this call sees
        // the same index and returns at once.
        selectTab(item);
    }

    private void selectTab(int index) {
        // Repeats, negative indexes and indexes past the last child are ignored, so a page number
        // beyond the row changes nothing.
        if (index == selectedIndex || index < 0 || index >= tabLayout.getChildCount()) {
            return;
        }
        int old = selectedIndex;
        selectedIndex = index;
        // Skipped on the first selection, when old is -1.
        if (old >= 0 && old < tabLayout.getChildCount()) {
            tabLayout.getChildAt(old).setSelected(false);
            if (indicatorAdapter != null) {
                indicatorAdapter.onTabSelectionChanged(old, false);
            }
        }
        // Centering example for the scroll below: a 100 px tab at left 500 in a 300 px view
        // scrolls to 500 - (300 - 100) / 2 = 400, showing the tab at 100..200.
        View tab = tabLayout.getChildAt(index);
        tab.setSelected(true);
        // Brings the selected tab toward the middle of the row.
        smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        if (indicatorAdapter != null) {
            indicatorAdapter.onTabSelectionChanged(index, true);
        }
    }

    /**
     * Drag progress is only forwarded; selection follows onPageSelected alone.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tab is selected before the outer listener runs, so that listener already sees the
        // new tab marked.
        selectTab(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
