/*
 * Binds a CommonTabLayout, in fixed mode, to the tabbed ViewPager set up by TabsFragment.
 * Reselecting the current tab, or double-tapping the toolbar, calls onScrollToTopAndBottom(false)
 * on the current page fragment if it implements that listener. The tab layout is searched in the
 * fragment's own view first and then in the activity.
 */
package com.netease.huatian.widget.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.huatian.widget.R;
import com.netease.huatian.widget.listener.OnDoubleTapListener;
import com.netease.huatian.widget.listener.OnScrollToTopAndBottomListener;
import com.netease.huatian.widget.view.common.CommonTabLayout;

public abstract class TabLayoutFragment extends TabsFragment {
    CommonTabLayout tabLayout;

    protected CommonTabLayout findTabLayout() {
        int viewId = R.id.c;

        CommonTabLayout tabLayout = (CommonTabLayout) findView(viewId);

        if (tabLayout == null) {
            tabLayout = (CommonTabLayout) getActivity().findViewById(viewId);
        }
        return tabLayout;
    }

    public CommonTabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Scroll current fragment to top.
     */
    public void scrollCurrentFragmentToTop() {
        final Fragment fragment = getCurrentFragment();
        // A missing page, or one that does not implement the listener, is ignored.
        if (fragment != null && fragment instanceof OnScrollToTopAndBottomListener) {
            ((OnScrollToTopAndBottomListener) fragment).onScrollToTopAndBottom(false);
        }
    }

    protected void setupTabLayout(Bundle savedInstanceState) {
        tabLayout = findTabLayout();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(getViewPager());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                scrollCurrentFragmentToTop();
            }
        });

        if (getToolbar() != null) {
            getToolbar().addDoubleTapListener(new OnDoubleTapListener() {
                @Override
                public void onDoubleTap(View view) {
                    scrollCurrentFragmentToTop();
                }
            });
        }
    }

    @Override
    public void onFragmentViewCreated(View view, Bundle savedInstanceState) {
        // Parent setup must come first, because it finds the ViewPager and attaches the tabs
        // adapter whose page titles setupWithViewPager reads.
        super.onFragmentViewCreated(view, savedInstanceState);
        if (getToolbar() != null) {
            getToolbar().setElevation(false);
        }
        setupTabLayout(savedInstanceState);
    }

    /**
     *
     * @see com.netease.huatian.widget.fragment.BaseWidgetFragment#getLayoutResId()
     */
    @Override
    public int getLayoutResId() {
        return R.layout.k;
    }
}
