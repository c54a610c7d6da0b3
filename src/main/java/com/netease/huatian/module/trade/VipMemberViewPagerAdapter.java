/*
 * Page adapter that inflates each page once per position, keeps it in mViews, and on first
 * creation runs initPage, setupBottomTip and updatePage in that order through onItemCreated,
 * onItemBound and onItemShown.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.base.adapter.BaseViewPageAdappter;

public abstract class VipMemberViewPagerAdapter extends BaseViewPageAdappter {

    public VipMemberViewPagerAdapter(Context context, boolean isShowRemindTab, int mode) {
        super(context, isShowRemindTab, mode);
    }

    public void onItemShown(int position) {
        updatePage(position);
    }

    public void onItemBound(int position) {
        setupBottomTip(position);
    }

    public void onItemCreated(int position) {
        initPage(position);
    }

    @Override
    public View createPageView(ViewGroup parent, int position, int resId) {
        View v = mViews.get(position);
        // A cached page is returned without running the hooks again; callers re-run them through
        // the public onItem methods.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(resId, parent, false);
            mViews.put(position, v);
            onItemCreated(position);
            onItemBound(position);
            onItemShown(position);
        }
        return v;
    }

}
