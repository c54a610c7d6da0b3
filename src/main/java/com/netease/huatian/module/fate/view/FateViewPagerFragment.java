/*
 * Hosts a two-tab pager of following lists and manages the toolbar filter for the first tab.
 * createTabItems defines tabs of types 1 and 2, and createTabFragment maps them to list fragments
 * with type_key 1 (or a separate non-VIP fragment) and type_key 0. The isVip field is set from
 * VipUtils vip type 8. It decides that mapping, and together with the
 * pref_key_relation_list_filter preference it decides whether the filter menu is installed.
 * Picking a filter in the popup calls applyFilter on the first tab's fragment and disables the
 * menu item. That fragment re-enables the item through filterMenuItem when a load succeeds, so the
 * field is state shared between the two classes.
 */
package com.netease.huatian.module.fate.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BackHandler;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.MessageFilterPopWindow;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.utils.VipUtils;
import com.netease.huatian.widget.fragment.TabLayoutFragment;
import com.netease.huatian.widget.fragment.TabsFragment;

import java.util.ArrayList;

public class FateViewPagerFragment extends TabLayoutFragment {
    /**
     * Stays null until setupToolbarMenu runs; LovingFragment writes to it to re-enable filtering
     * after a successful load.
     */
    public MenuItem filterMenuItem;
    /**
     * Built on the first showMessageSettingPopWindow call and then reused, so its click and
     * dismiss listeners are attached only once.
     */
    private MessageFilterPopWindow messageFilterPopWindow;
    /**
     * Set from vip type 8 in onFragmentViewCreated and by applyVipState; createTabFragment reads
     * it whenever it builds the first tab.
     */
    boolean isVip = false;
    @Override
    public boolean usesStateAdapter() {
        return true;
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    protected boolean needsActivityHelper() {
        return true;
    }



    /**
     * Returns early when item_1 is already in the menu, so calls from both onFragmentViewCreated
     * and applyVipState neither inflate the menu twice nor register a second page listener.
     */
    private void setupToolbarMenu() {
        if (getToolbar().getMenu().findItem(R.id.item_1) != null) {
            return;
        }
        getToolbar().inflateMenu(R.menu.menu_item_1);
        filterMenuItem =  getToolbar().getMenu().findItem(R.id.item_1);

        filterMenuItem.setIcon(R.drawable.icon_filter_normal);
        getToolbar().setOnMenuItemClickListener((item) -> {
            if (item.getItemId() == R.id.item_1) {
                showMessageSettingPopWindow();
            }
            return true;
        });
        getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Filtering only targets the first page, so the item is hidden on every other
                // page.
                filterMenuItem.setVisible(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Sets the starting visibility, because onPageSelected only reports later page changes.
        filterMenuItem.setVisible(getViewPager().getCurrentItem() == 0);
    }
    /**
     * Opens this fragment in a new activity with fate_index set; onFragmentViewCreated uses it as
     * the starting page. A null context does nothing.
     */
    public static void startWithIndex(Context context, int index) {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("fate_index", index);
        Intent i = SingleFragmentHelper.createIntentByName(context,
                FateViewPagerFragment.class.getName(),
                "FateViewPagerFragment",
                bundle, null, BaseFragmentActivity.class);
        context.startActivity(i);
    }

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.navi_fate);
    }

    @Override
    protected ArrayList<TabsFragment.TabItem> createTabItems() {
        // Indexes 0 and 1 are read directly, so love_list_title must hold at least two entries.
        String[] titles = getResources().getStringArray(R.array.love_list_title);
        ArrayList<TabsFragment.TabItem> tabs = new ArrayList<>();
        tabs.add(new TabsFragment.TabItem(1, titles[0]));
        tabs.add(new TabsFragment.TabItem(2, titles[1]));
        return tabs;
    }

    /**
     * Tab type 1 becomes a LovingFragment with type_key 1 when isVip is true, or a
     * LovingNVipFragment without arguments otherwise. Any other type becomes a LovingFragment with
     * type_key 0.
     */
    @Override
    protected Fragment createTabFragment(TabsFragment.TabItem item) {
        Fragment fragment;
        Bundle bundle = new Bundle();
        if (item.getType() == 1) {
            if (isVip) {
                fragment = new LovingFragment();
                bundle.putInt("type_key", 1);
                fragment.setArguments(bundle);
            } else {
                fragment = new LovingNVipFragment();
            }
            return fragment;
        } else {
            fragment = new LovingFragment();
            bundle.putInt("type_key", 0);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Clears the LIKE red point and the heed unread count before BackHandler decides the result
     * from the activity and its arguments.
     */
    public boolean handleBack( ) {
        RedPointManager.getInstance().clear(RedPointActualType.LIKE);
        MessageDataApi.clearUnreadForTypeAsync(getActivity(), "heed");
        return BackHandler.handleBack(getActivity(), getArguments());
    }

    /**
     * Does nothing when the state is unchanged, which avoids a needless adapter refresh.
     */
    public void setVip(boolean isVip) {
        if (isVip != this.isVip) {
            applyVipState(isVip);
        }
    }

    /**
     * Stores the flag before refreshAdapter, so tab fragments built afterwards see the new value.
     * It also records vip type 8 in VipUtils. The filter menu is installed only when the flag is
     * true and the preference is enabled.
     */
    public void applyVipState(boolean isVip) {
        this.isVip = isVip;
        VipUtils.setVipType(8);
        refreshAdapter();
        if (this.isVip) {
            if (PrefHelper.getBoolean2("pref_key_relation_list_filter", false)) {
                setupToolbarMenu();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return handleBack();
    }

    /**
     * Only a successful payment changes anything; in that case VIP state is applied.
     */
    public void onPayResult(boolean success, String orderId) {
        if (success) {
            applyVipState(success);
        }
    }

    /**
     * Toggles the popup, so tapping again while it shows dismisses it. While it is open the item
     * shows the close icon. On dismiss the icon goes back to normal when the selected index is 0
     * and to the selected icon for any other index.
     */
    public void showMessageSettingPopWindow( ) {
        if (messageFilterPopWindow == null) {
            messageFilterPopWindow = new MessageFilterPopWindow(getActivity());
            messageFilterPopWindow.setOnMessageFilterClickListener(new MessageFilterPopWindow.OnMessageFilterClickListener() {
                @Override
                public void onFilterSelected(int index) {
                    // Only page 0 can hold a filterable LovingFragment. A missing, detached or
                    // non-LovingFragment page, such as the non-VIP variant, is ignored and the
                    // menu stays enabled.
                    Fragment fragment = getFragment(0);
                    if (fragment == null || fragment.isDetached()) return;
                    if (fragment instanceof   LovingFragment) {
                        LovingFragment lovingFragment = (LovingFragment) fragment;
                        lovingFragment.applyFilter(index, FateViewPagerFragment.this);
                        // Stays disabled until LovingFragment.onLoadingFinish reports a successful
                        // load, so a second filter cannot be started while one is loading.
                        filterMenuItem.setEnabled(false);
                    }
                }
            });
            messageFilterPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (messageFilterPopWindow.getSelectedIndex() == 0) {
                        filterMenuItem.setIcon(R.drawable.icon_filter_normal);
                    } else {
                        filterMenuItem.setIcon(R.drawable.icon_filter_select);
                    }
                }
            });

        }

        if (messageFilterPopWindow.isShowing()) {
            messageFilterPopWindow.dismiss();
        } else {
            messageFilterPopWindow.showWithAnimation(getToolbar(), 0, 0);
            filterMenuItem.setIcon(R.drawable.icon_close);
        }
    }


    /**
     * fate_index from startWithIndex chooses the opening page and defaults to 0. isVip is re-read
     * from VipUtils each time the view is created.
     */
    @Override
    public void onFragmentViewCreated(View view, Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            int type = arguments.getInt("fate_index", 0);
            getViewPager().setCurrentItem(type);
        }
        isVip = 8 == VipUtils.getVipType();

        //不管有没有小红点，都需要尝试清楚
        RedPointManager.getInstance().clear(RedPointActualType.LIKE);

        if (isVip) {
            if (PrefHelper.getBoolean2("pref_key_relation_list_filter", false)) {
                setupToolbarMenu();
            }
        }
    }
}
