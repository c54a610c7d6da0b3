/*
 * Hosts three child pages (meeting, phone entrance and peach) in a pager whose tabs sit in the
 * action bar, and keeps the third tab's unread badge in step with a shared red-point counter.
 * onCreate builds the adapter and its pages before any view exists. View creation then inflates
 * the layout and wires the pager, tab indicator and badge observer through initViews. Selecting a
 * tab restyles every tab and rechecks the badge, since the badge hides while its own tab is
 * showing. onTabChange refreshes the peach count, over the network when that page has no activity
 * yet.
 */
package com.netease.huatian.module.index;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONPeachCount;
import com.netease.huatian.module.feature.MeetingFragment;
import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.publish.PeachMainFragment;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.phone.PhoneEntranceFragment;
import com.netease.huatian.view.CustomViewPager;
import com.netease.huatian.view.FragmentTabHost;
import com.netease.huatian.view.ViewPageIndicator.TabPageIndicator;
import com.netease.sfmsg.SFBridgeManager;

public class FindFragment extends BaseFragment implements OnBackPressedListener, FragmentTabHost.ITabPager {
    /**
     * Sizes for the selected and unselected tab titles; setTextSize(float) reads them as sp.
     */
    private static final float TITLE_TEXT_SIZE_BIG = 21f;
    private static final float TITLE_TEXT_SIZE_SMALL = 17f;
    private FragAdapter mPagerAdapter;
    private CustomViewPager mViewPager;
    private TabPageIndicator mActionPageIndicator;

    /**
     * Kept as fields so onTabChange can reach the peach page; each is added to the adapter once in
     * onCreate, and that order fixes their pager positions 0, 1 and 2.
     */
    private MeetingFragment mMeetingFragment;
    private PhoneEntranceFragment mPhoneEntranceFragment;
    private PeachMainFragment mPeachMainFragment;

    @Override
    protected void addContentView(LayoutInflater inflater, RelativeLayout root, Bundle savedInstanceState) {
        // onCreateViewNR both inflates and runs initViews, and the result is stretched to fill the
        // base fragment's root.
        View view = onCreateViewNR(inflater, root, savedInstanceState);
        if (null != view) {
            root.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void initViews(View v) {
        mViewPager = (CustomViewPager) v.findViewById(R.id.pager);
        // A limit of 2 keeps both neighbours of any page alive, so with three pages all of them
        // stay created while the user swipes.
        mViewPager.setOffscreenPageLimit(2);
        // mPagerAdapter must already exist here; onCreate builds it, and the fragment lifecycle
        // runs onCreate before the view is created.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setPadding(0, 0, 0, 0);
        mActionPageIndicator = getActionBarHelper().getTabIndicator();
        mActionPageIndicator.setTabViewMargin(5);
        getActionBarHelper().setTitleVisible(false);
        mActionPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The bound of 3 matches the three pages added in onCreate, so adding a page means
                // changing both this check and the loop; every tab is restyled, not only the old
                // and new ones, so no stale style survives a jump across tabs.
                if (i >= 0 && i < 3 && getContext() != null) {
                    for (int j = 0; j < 3; j++) {
                        if (j == i) {
                            mActionPageIndicator.getTabView(j).setBackgroundResource(R.drawable.selected_tab_view_bg);
                            ((TextView) (mActionPageIndicator.getTabView(j).findViewById(R.id.tab_text))).setTextColor((getResources().getColor(R.color.action_indicator_text_selected_color)));
                            ((TextView) (mActionPageIndicator.getTabView(j).findViewById(R.id.tab_text))).setTextSize(TITLE_TEXT_SIZE_BIG);
                        } else {
                            mActionPageIndicator.getTabView(j).setBackgroundColor((getResources().getColor(R.color.unselected_tab_view_bg_color)));
                            ((TextView) (mActionPageIndicator.getTabView(j).findViewById(R.id.tab_text))).setTextColor((getResources().getColor(R.color.action_indicator_text_unselected_color)));
                            ((TextView) (mActionPageIndicator.getTabView(j).findViewById(R.id.tab_text))).setTextSize(TITLE_TEXT_SIZE_SMALL);
                        }

                    }

                    // Rerun on every selection because badge visibility depends on the current
                    // page: selecting tab 2 hides its badge, and leaving it shows the stored count
                    // again.
                    shouldPeachRedPointVisible(RedPointManager.getInstance().getCount(RedPointActualType.PEACH));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        getActionBarHelper().setViewPager(mViewPager);
        // Tab 0 is styled by hand because no selection has happened yet; its unread badge is
        // hidden since only tab 2 uses one.
        mActionPageIndicator.getTabView(0).setBackgroundResource(R.drawable.selected_tab_view_bg);
        ((TextView) (mActionPageIndicator.getTabView(0).findViewById(R.id.tab_text))).setTextSize(TITLE_TEXT_SIZE_BIG);
        ((TextView) (mActionPageIndicator.getTabView(0).findViewById(R.id.tab_text))).setTextColor((getResources().getColor(R.color.action_indicator_text_selected_color)));
        (mActionPageIndicator.getTabView(0).findViewById(R.id.unread_count)).setVisibility(View.GONE);
        // Observing with the fragment as lifecycle owner ties updates to its lifecycle; a null
        // value counts as zero.
        RedPointManager.getInstance().getLiveData(RedPointActualType.PEACH).observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                int count = integer == null ? 0 : integer;
                shouldPeachRedPointVisible(count);
            }
        });

    }

    /**
     * Writes the count to the badge on tab 2: counts of 100 or more show a capped string resource,
     * so 150 shows that resource while 42 shows "42". The badge turns INVISIBLE, keeping its
     * layout space, when the count is 0 or tab 2 is the current page.
     */
    private void shouldPeachRedPointVisible(int unread_count) {
        int i = mActionPageIndicator.getViewPager().getCurrentItem();
        TextView messageCount = (TextView) (mActionPageIndicator.getTabView(2).findViewById(R.id.unread_count));
        String strShow = "";
        if (unread_count >= 100) {
            strShow = ResUtil.getString(R.string.more_than_ninety_nine);
        } else {
            strShow = String.valueOf(unread_count);
        }
        messageCount.setText(strShow);
        messageCount.setVisibility((i == 2 || unread_count == 0) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager ties the pages to this fragment; add order sets page
        // positions, and FragAdapter drops null or repeated additions.
        mPagerAdapter = new FragAdapter(getChildFragmentManager());
        mMeetingFragment = new MeetingFragment();
        mPagerAdapter.addFragment(mMeetingFragment);
        mPhoneEntranceFragment = new PhoneEntranceFragment();
        mPagerAdapter.addFragment(mPhoneEntranceFragment);
        mPeachMainFragment = new PeachMainFragment();
        mPagerAdapter.addFragment(mPeachMainFragment);

    }

    @Override
    public View onCreateActionBarView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_action_bar_layout, root, false);
    }

    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_fragment, root, false);
        initViews(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // A message is sent through the bridge each time this fragment is hidden; becoming
            // visible sends nothing.
            SFBridgeManager.send(1085);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    @Override
    public void setCurrentPage(int page) {
        // Calls before initViews has set the pager, or for a page past the end, are ignored: with
        // three pages, page 3 does nothing.
        if (mViewPager != null && mViewPager.getAdapter().getCount() > page) {
            mViewPager.setCurrentItem(page);
        }
    }

    public void onTabChange(TabChangeInfo tabChangeInfo) {
        // Reacts only to the tab id "featuresearch", and only once onCreate has built the peach
        // page.
        if ("featuresearch".equals(tabChangeInfo.getTabId()) && null != mPeachMainFragment) {
            // A null activity means the peach page is not attached and cannot load its own count,
            // so the count is fetched here and stored in RedPointManager.
            if (mPeachMainFragment.getActivity() == null) {
                NetApi netApi = new NetApi<JSONPeachCount>() {
                    @Override
                    protected void onSuccess(JSONPeachCount jsonPeachObject) {
                        // Stores the unread count together with the server time; nothing is stored
                        // when onSuccess is not called.
                        RedPointManager.getInstance().setCount(RedPointActualType.PEACH, jsonPeachObject.unreadCount, jsonPeachObject.serviceTime);
                    }
                };
                netApi.setUrl(ApiUrls.PEACH_UNREAD_COUNT);
                netApi.get();
                Net.executeAsync(netApi);

            } else {
                // An attached peach page handles the refresh itself.
                mPeachMainFragment.anchorEnter();
                mPeachMainFragment.loadPeachCount();
            }
        }
    }
}
