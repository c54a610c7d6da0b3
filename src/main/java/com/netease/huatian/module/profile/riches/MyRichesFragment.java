/*
 * Hosts the coin tab, and the key tab for users whose VipUtils.getVipType() is not 8, inside a
 * TabLayoutFragment whose tab strip is hidden. isVip is set in onCreate and decides two things:
 * which tabs createTabItems returns, and whether setupTabLayout may jump to the page given by the
 * injected mPage. A successful pay result with action "praise_list" sets the VIP type to 8 and
 * rebuilds the tabs through refreshAdapter.
 */
package com.netease.huatian.module.profile.riches;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.widget.fragment.TabLayoutFragment;
import com.netease.huatian.widget.fragment.TabsFragment;
import com.netease.router.annotation.Autowired;

import java.util.ArrayList;

public class MyRichesFragment extends TabLayoutFragment implements OnBackPressedListener {
    private boolean isVip;

    @Autowired
    int mPage;

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.profile_my_riches);
    }

    @Override
    protected ArrayList<TabsFragment.TabItem> createTabItems() {
        // Index 0 titles the coin tab and index 1 the key tab. Index 1 is read only when the key
        // tab is added.
        String[] titles = getResources().getStringArray(R.array.riches_item_title);
        ArrayList<TabsFragment.TabItem> list = new ArrayList<TabsFragment.TabItem>();
        list.add(new TabsFragment.TabItem(0, titles[0]));
        if (!isVip) {
            list.add(new TabsFragment.TabItem(1, titles[1]));
        }
        getViewPager().setEnabled(false);
        return list;
    }

    @Override
    protected Fragment createTabFragment(TabsFragment.TabItem tabItem) {
        // Type 0 gives the coin tab, and any other type gives the key tab.
        if (tabItem.getType() == 0) {
            return new CoinTabFragment();
        }
        return new KeyTabFragment();
    }

    void setupTabLayout(TabLayout tabLayout) {
        tabLayout.setVisibility(View.GONE);
        // Router.inject fills mPage from the "page" argument before mPage is read below.
        Router.inject(this);
        // The jump happens only when the key tab exists. mPage 1 selects the key tab, and 0 leaves
        // the first tab showing.
        if (!isVip && mPage > 0) {
            getViewPager().setCurrentItem(mPage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVip = 8 == VipUtils.getVipType();
    }

    public void onPayResult(boolean state, String action) {
        if (state && TextUtils.equals(action, "praise_list")) {
            isVip = true;
            VipUtils.setVipType(8);
            refreshAdapter();
        }
    }

    @Override
    public void onFragmentViewCreated(View view, Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        getActivity().getWindow().setBackgroundDrawableResource(R.color.white);
        setupTabLayout(getTabLayout());
    }

    @Override public boolean needsBridge() {
        return true;
    }

    @Override protected boolean needsActivityHelper() {
        return true;
    }

    @Override public boolean usesStateAdapter() {
        return true;
    }

    @Override public boolean hasToolbar() {
        return false;
    }
}
