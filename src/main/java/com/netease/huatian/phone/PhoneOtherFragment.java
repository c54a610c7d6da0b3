/*
 * Hosts two pages, a call-record fragment and a settings fragment, in a pager with paging turned
 * off, and shows their tabs in the action bar's tab indicator. onCreate builds the adapter with
 * both child fragments, and view creation later attaches that adapter to the pager, so onCreate
 * must run first. The page-change listener restyles the two tabs on each selection, and an
 * optional "tab" argument picks the starting page.
 */
package com.netease.huatian.phone;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.module.index.FragAdapter;
import com.netease.huatian.view.CustomViewPager;
import com.netease.huatian.view.ViewPageIndicator.TabPageIndicator;

public class PhoneOtherFragment extends BaseFragment{
    private static final int ACTION_BAR_LOVE = 1;
    private PhoneRecordFragment mPhoneRecordFragment;
    private PhoneSettingFragment mPhoneSettingFragment;
    private static final float TITLE_TEXT_SIZE_BIG = 21f;
    private static final float TITLE_TEXT_SIZE_SMALL = 17f;
    private TabPageIndicator mActionPageIndicator;
    private CustomViewPager mViewPager;
    private FragAdapter mPagerAdapter;

    @Override
    protected void addContentView(LayoutInflater inflater, RelativeLayout relativeView, Bundle savedInstanceState) {
        // onCreateViewNR also runs initViews, so the pager and tabs are wired before the root is
        // added to fill the container.
        View rootView = onCreateViewNR(inflater, relativeView, savedInstanceState);
        if (rootView != null) {
            relativeView.addView(rootView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void initViews(View rootView) {
        mViewPager = (CustomViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setPagingEnabled(false);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setPadding(0,0,0,0);
        mActionPageIndicator = getActionBarHelper().getTabIndicator();
        mActionPageIndicator.setTabViewMargin(5);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mActionPageIndicator.getLayoutParams();
        layoutParams.leftMargin = 0;
        getActionBarHelper().getTabIndicator().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Only two tabs exist, so any position outside 0 and 1 is ignored. A detached
                // fragment with no context is also skipped, because getResources needs one.
                if (pos < 0 || pos >= 2) {
                    return;
                }
                if (getContext() == null) {
                    return;
                }
                mActionPageIndicator.getTabView(pos).setBackgroundResource(R.drawable.selected_tab_view_bg);
                // With two tabs, (pos + 1) % 2 is the other tab: selecting 1 gives 0 and selecting
                // 0 gives 1. That tab gets the unselected background, color and smaller text.
                int beforeIndex = (pos + 1) % 2;
                mActionPageIndicator.getTabView(beforeIndex).setBackgroundColor(getResources().getColor(R.color.unselected_tab_view_bg_color));

                TextView textView = (TextView) mActionPageIndicator.getTabView(pos).findViewById(R.id.tab_text);
                textView.setTextColor(getResources().getColor(R.color.action_indicator_text_selected_color));
                TextView preIndicatorTab = (TextView) mActionPageIndicator.getTabView(beforeIndex).findViewById(R.id.tab_text);
                preIndicatorTab.setTextColor(getResources().getColor(R.color.action_indicator_text_unselected_color));

                TextView textView2 = (TextView) mActionPageIndicator.getTabView(pos).findViewById(R.id.tab_text);
                textView2.setTextSize(TITLE_TEXT_SIZE_BIG);
                TextView preTextView = (TextView) mActionPageIndicator.getTabView(beforeIndex).findViewById(R.id.tab_text);
                preTextView.setTextSize(TITLE_TEXT_SIZE_SMALL);
            }
        });
        getActionBarHelper().setViewPager(mViewPager);
        // Tab 0 is the default page, so it gets the selected background, larger text and selected
        // color up front, before any selection event.
        mActionPageIndicator.getTabView(0).setBackgroundResource(R.drawable.selected_tab_view_bg);
        TextView textView = (TextView) mActionPageIndicator.getTabView(0).findViewById(R.id.tab_text);
        textView.setTextSize(TITLE_TEXT_SIZE_BIG);
        TextView preTextView = (TextView) mActionPageIndicator.getTabView(0).findViewById(R.id.tab_text);
        preTextView.setTextColor(getResources().getColor(R.color.action_indicator_text_selected_color));
        // getInt returns 0 for a missing key, so only a non-zero "tab" argument moves the pager
        // away from the first page.
        if (getArguments() != null && getArguments().getInt("tab") != 0) {
            mViewPager.setCurrentItem(getArguments().getInt("tab"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager ties both pages to this fragment's lifecycle. The order they
        // are added sets the page order: record first, then settings.
        mPagerAdapter = new FragAdapter(getChildFragmentManager());
        mPhoneRecordFragment = new PhoneRecordFragment();
        mPagerAdapter.addFragment(mPhoneRecordFragment);
        mPhoneSettingFragment = new PhoneSettingFragment();
        mPagerAdapter.addFragment(mPhoneSettingFragment);
    }
    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_action_bar_layout, container, false);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.find_fragment, container, false);
        initViews(rootView);
        return rootView;
    }
}
