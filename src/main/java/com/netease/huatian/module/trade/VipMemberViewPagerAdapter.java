package com.netease.huatian.module.trade;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.base.adapter.BaseViewPageAdappter;

public abstract class VipMemberViewPagerAdapter extends BaseViewPageAdappter {
    public abstract void onItemShown(int position);

    public abstract void onItemBound(int position);

    public abstract void onItemCreated(int position);

    @Override
    public View createPageView(ViewGroup parent, int position, int resId) {
        View v = mViews.get(position);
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
