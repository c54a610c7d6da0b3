/*
 * Pages mall effect items into grids of MallEffectAdapter pages, giving each page a new adapter
 * that holds its slice of the items and needs no other settings.
 */
package com.netease.huatian.module.prop.adapter;

import android.content.Context;

import com.netease.huatian.jsonbean.JSONMallProp;

import java.util.List;

public class MallEffectPagerAdapter extends BaseGridViewPagerAdapter<JSONMallProp, MallEffectAdapter> {

    public MallEffectPagerAdapter(Context context) {
        super(context);
    }

    @Override
    protected MallEffectAdapter createAdapter(List<JSONMallProp> items) {
        MallEffectAdapter adapter = new MallEffectAdapter();
        adapter.setNewData(items);
        return adapter;
    }
}
