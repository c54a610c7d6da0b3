/*
 * Hosts a ViewPager inside a fragment. On view creation it finds the pager and sets its offscreen
 * limit, and if an adapter is already attached it moves to a default or saved position. It listens
 * for page changes to track the current position, saves that position across recreation, and
 * removes itself as a listener when the view is destroyed.
 */
package com.netease.huatian.widget.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.netease.huatian.widget.R;

public abstract class ViewPagerFragment extends BaseWidgetFragment implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager; 
    private int currentPosition = 0;

    /**
     * Find the ViewPager: first via {@link #findView(int)}, then, if not found,
     * in the hosting activity.
     * 
     * @return ViewPager
     */
    protected ViewPager findViewPager() {
        final int tabContentId = getViewPagerId();
        ViewPager callingViewPager;
        callingViewPager = (ViewPager) findView(tabContentId);
        if (callingViewPager == null) {
            // Falls back to the activity's view tree when the fragment's own layout has no view
            // with the pager id.
            callingViewPager = (ViewPager) getActivity().findViewById(tabContentId);
        }
        return callingViewPager;
    }

    public PagerAdapter getPagerAdapter() {
        return viewPager.getAdapter();
    }

    /**
     * 
     * @return 当前ViewPager的位置
     */
    public int getCurrentItemPosition() {
        // Returns 0 until the pager has been found.
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    /**
     * Get view pager view id.
     * 
     * @return ViewPager view id
     */
    @IdRes
    protected int getViewPagerId() {
        return R.id.k;
    }

    protected void initViewPager(Bundle savedInstanceState) {
        viewPager = findViewPager();
        // A saved position takes priority over getDefaultPosition. It is clamped below only when
        // an adapter exists, e.g. a saved 4 with 3 pages becomes 0.
        currentPosition = (savedInstanceState == null) ? getDefaultPosition() : savedInstanceState
                .getInt("position");
        viewPager.setOffscreenPageLimit(getOffscreenPageLimit());
        // Subclasses that attach their adapter later, such as TabsFragment, skip this block and
        // set the position themselves.
        if (getPagerAdapter() != null) {
            if (currentPosition >= getPagerAdapter().getCount()) {
                currentPosition = 0;
            }
            viewPager.setCurrentItem(currentPosition);
        }

        viewPager.addOnPageChangeListener(this);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int,
     *      float, int)
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    /**
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    /**
     * 
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing
    }

    /**
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the pager directly, so the saved value matches the visible page even if no
        // page-selected event has arrived.
        currentPosition = viewPager.getCurrentItem();
        outState.putInt("position", currentPosition);
    }

    @Override
    public void onFragmentViewCreated(View view, Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        initViewPager(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (viewPager != null) {
            // Removing the listener stops a pager that outlives this view, such as one found in
            // the activity, from calling back into the fragment.
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroyView();
    }

    protected int getDefaultPosition() {
        return 0;
    }

    protected int getOffscreenPageLimit() {
        return 1;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.l;
    }
}
