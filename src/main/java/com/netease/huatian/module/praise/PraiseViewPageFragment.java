/*
 * Hosts the praise screen as two tabs, received and given, and picks their content from the cached
 * VIP type: list fragments for VIP users, purchase prompts otherwise. VIP users with the
 * relation-list filter preference also get a toolbar filter item whose popup applies a filter to
 * the first tab's list and swaps the item icon. Leaving by back clears the praise red point and
 * the "digg" unread count. A successful purchase from either prompt marks the user as VIP and
 * refreshes the pager adapter.
 */
package com.netease.huatian.module.praise;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import com.netease.huatian.R;
import com.netease.huatian.base.OnBackPressedListener;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.view.MessageFilterPopWindow;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.widget.fragment.TabLayoutFragment;
import com.netease.huatian.widget.fragment.TabsFragment;
import com.netease.router.annotation.RouteNode;

import java.util.ArrayList;

@RouteNode
public class PraiseViewPageFragment extends TabLayoutFragment implements OnBackPressedListener {

    private boolean isVip;
    private MessageFilterPopWindow filterPopWindow;
    public MenuItem filterMenuItem;


    private void setupFilterMenu() {
        getToolbar().inflateMenu(R.menu.menu_item_1);
        filterMenuItem = getToolbar().getMenu().findItem(R.id.item_1);
        filterMenuItem.setIcon(R.drawable.icon_filter_normal);
        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.item_1) {
                    showMessageSettingPopWindow();
                }
                return true;
            }
        });
        getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // The filter only applies to the received list, so the item is visible only on the
                // first tab.
                filterMenuItem.setVisible(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }


    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.message_praise_title);
    }

    @Override
    protected ArrayList<TabsFragment.TabItem> createTabItems() {
        String[] titles = getResources().getStringArray(R.array.praise_list_title);
        ArrayList<TabsFragment.TabItem> tabs = new ArrayList<>();
        //顺序是 赞我列表 我赞列表
        tabs.add(new TabsFragment.TabItem(1, titles[0]));
        // Tab type 1 is the received list and type 2 the given list; createTabFragment relies on
        // these values.
        tabs.add(new TabsFragment.TabItem(2, titles[1]));
        return tabs;
    }

    @Override
    protected Fragment createTabFragment(TabsFragment.TabItem tabItem) {
        // For VIP users, tab type 1 maps to list type 0 (received) and any other tab to list type
        // 1 (given).
        if (isVip) {
            if (tabItem.getType() == 1) {
                return PraiseListFragment.newInstance(0);

            } else {
                return PraiseListFragment.newInstance(1);
            }
        } else {
            if (tabItem.getType() == 1) {
                return PraiseBePraisedNotVipFragment.getFragment();
            } else {
                return PraiseMePraiseNotVipFragment.getFragment();
            }
        }
    }

    public boolean handleBack() {
        // The red point and unread count are cleared before the back navigation result is
        // returned.
        RedPointManager.getInstance().clear(RedPointActualType.PRAISE);
        MessageDataApi.clearUnreadForTypeAsync(getActivity(), "digg");
        return BackHandler.handleBack(getActivity(), getArguments());
    }

    @Override
    public boolean onBackPressed() {
        return handleBack();
    }

    @Override
    public boolean needsActivityHelper() {
        return true;
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    public boolean usesStateAdapter() {
        return true;
    }

    public void onPayResult(boolean success, final String from) {
        if (!success) return;
        // Only purchases started from the two praise prompts switch this screen to VIP.
        if (TextUtils.equals(from, "praise_list") || TextUtils.equals(from, "praise_list_by_me")) {
            isVip = true;
            // Writes the same VIP type 8 that onFragmentViewCreated checks, so the cached status
            // matches.
            VipUtils.setVipType(8);
            // Asks the pager adapter to refresh so the tabs can be rebuilt through
            // createTabFragment with isVip now true.
            getPagerAdapter().notifyDataSetChanged();
        }
    }

    public void showMessageSettingPopWindow() {
        // The popup and its listeners are created once and reused for later toggles.
        if (filterPopWindow == null) {
            filterPopWindow = new MessageFilterPopWindow(getActivity());
            filterPopWindow.setOnMessageFilterClickListener(new MessageFilterPopWindow.OnMessageFilterClickListener() {
                @Override
                public void onFilterSelected(int type) {
                    Fragment f = getFragment(0);
                    // The filter is applied only to the first tab, and only when it is an attached
                    // list fragment. The menu item is then disabled until that list's next refresh
                    // response turns it back on.
                    if (f != null && !f.isDetached() && f instanceof PraiseListFragment) {
                        ((PraiseListFragment) f).applyFilter(type, PraiseViewPageFragment.this);
                        filterMenuItem.setEnabled(false);
                    }
                }
            });
            filterPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // After closing, the icon shows whether a filter is active: index 0 means no
                    // filter.
                    if (filterPopWindow.getSelectedIndex() == 0) {
                        filterMenuItem.setIcon(R.drawable.icon_filter_normal);
                    } else {
                        filterMenuItem.setIcon(R.drawable.icon_filter_select);
                    }
                }
            });
        }
        // Each call toggles the popup; while it is open the item shows a close icon.
        if (filterPopWindow.isShowing()) {
            filterPopWindow.dismiss();
        } else {
            filterPopWindow.showWithAnimation(getToolbar(), 0, 0);
            filterMenuItem.setIcon(R.drawable.icon_close);
        }
    }

    @Override
    public void onFragmentViewCreated(View view, Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // VIP status is decided once here from the cached VIP type and later changed only by
        // onPayResult.
        isVip = 8 == VipUtils.getVipType();
        getTabLayout().setTabMode(1);
        // The filter menu is built only for VIP users whose filter preference is on (default off),
        // so filterMenuItem stays null otherwise.
        if(isVip && PrefHelper.getBoolean2("pref_key_relation_list_filter",false)){
            setupFilterMenu();
        }
    }
}
