/*
 * Pages mall avatar-decoration items into grids of MallAvatarAdapter pages. Image parameters are
 * copied into each adapter when it is created, while VIP mode is pushed into the pages that
 * already exist.
 */
package com.netease.huatian.module.prop.adapter;

import android.content.Context;

import com.netease.huatian.jsonbean.JSONMallProp;

import java.util.List;

public class MallAvatarPagerAdapter extends BaseGridViewPagerAdapter<JSONMallProp, MallAvatarAdapter> {

    private String imageKey;
    private int imageSize;

    public MallAvatarPagerAdapter(Context context) {
        super(context);
    }

    @Override
    protected MallAvatarAdapter createAdapter(List<JSONMallProp> items) {
        MallAvatarAdapter adapter = new MallAvatarAdapter();
        adapter.setImageParams(imageKey, imageSize);
        adapter.setNewData(items);
        return adapter;
    }

    /**
     * Not stored, so pages rebuilt by a later setItems start in non-VIP mode until this is called
     * again.
     */
    public void setVipMode(boolean vipMode) {
        for (MallAvatarAdapter adapter : adapters) {
            adapter.setVipMode(vipMode);
        }
    }

    /**
     * Read only in createAdapter, so it must be set before setItems.
     */
    public void setImageParams(String key, int headSize) {
        this.imageKey = key;
        this.imageSize = headSize;
    }
}
