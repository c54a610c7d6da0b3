/*
 * Drives a two-page pager whose pages each show a VipMemberProductListAdapter: page 0 with
 * memberType 0 and page 1 with memberType 1. Callers manage each page's rows through addBean,
 * clearItems and hasItems, which index into the inherited adapters list by page. initPage attaches
 * the list adapter to the page's list view and hides the page's own buy button.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.netease.huatian.R;
import com.netease.huatian.module.profile.ProfileTableUtils;

import java.util.ArrayList;

public class VipMemberProductViewPageAdapter extends VipMemberViewPagerAdapter {
    int mode;
    ArrayList<View> views = new ArrayList<View>();
    String fromPage;

    public VipMemberProductViewPageAdapter(Context context, boolean isShowRemindTab, int mode,
                                           String fromPage) {
        super(context, isShowRemindTab, mode);
        this.fromPage = fromPage;
        // Clears any adapters already present so that only the two built by initAdapters remain,
        // at indexes 0 and 1.
        adapters.clear();
        initAdapters();
    }

    @Override
    public void setParams(Object... params) {
        // Only the second parameter is read, and it must be an Integer.
        mode = (Integer) params[1];
    }

    @Override
    public void initAdapters() {
        int vip_type = ProfileTableUtils.getVipType(context);
        // Page 0 is buyable unless the vip type is 8 and mode is negative; page 1 is buyable
        // unless the vip type is 8.
        boolean enabled_avc = (vip_type != 8 || mode >= 0);
        adapters.add(
                new VipMemberProductListAdapter(context, 0, enabled_avc, fromPage));
        adapters.add(
                new VipMemberProductListAdapter(context, 1,
                        (vip_type != 8), fromPage));
    }

    @Override
    public void initPage(int position) {
        setupListView(position);
        hideButton(position);
    }

    @Override
    public void setupBottomTip(int position) {
        View view = pageViews.get(position);
        view.findViewById(R.id.layout_tip_bottom).findViewById(R.id.divider_bottom).setVisibility(View.GONE);
    }

    @Override
    public void updatePage(int position) {

    }

    public void setupListView(int pos) {
        View root_view = pageViews.get(pos);

        ListView listview = (ListView) root_view.findViewById(android.R.id.list);
        View footer_view = getFooterView(pos);
        View header_view = getHeaderView(pos);
        // Headers and footers are added before setAdapter, which older ListView versions require;
        // the default getters return null, so none are added.
        if (header_view != null) {
            listview.addHeaderView(header_view);
        }
        if (footer_view != null) {
            listview.addFooterView(footer_view);
        }
        listview.setFooterDividersEnabled(false);
        listview.setHeaderDividersEnabled(true);
        listview.setAdapter(adapters.get(pos));
    }

    public View getHeaderView(int pos) {
        return null;
    }

    public View getFooterView(int pos) {
        return null;
    }

    public void hideButton(int pos) {
        Button button = (Button) pageViews.get(pos).findViewById(R.id.btn_buy);
        button.setVisibility(View.GONE);
    }

    public void addBean(VipMemberProductListAdapter.VipBean vipBean, int position) {
        ((VipMemberProductListAdapter) adapters.get(position)).addBean(vipBean);
    }

    public void clearItems(int position) {
        ((VipMemberProductListAdapter) adapters.get(position)).clear();
    }

    public boolean hasItems(int position) {
        // Delegates to getCount, so a page with no beans reports false.
        return ((VipMemberProductListAdapter) adapters.get(position)).getCount() > 0;
    }

}
