/*
 * Pages the user's owned effect props into grids of EffectAdapter pages and keeps a single
 * equipped marker across them. VIP mode is copied into each page adapter at creation, so it must
 * be set before setItems. onDataUpdated records the item that arrived equipped, so setEquippedId
 * can clear it before marking a new one.
 */
package com.netease.huatian.module.prop.adapter;

import android.content.Context;

import com.netease.huatian.jsonbean.JSONPropEffect;

import java.util.List;

public class EffectViewPagerAdapter extends BaseGridViewPagerAdapter<JSONPropEffect, EffectAdapter> {

    private boolean vipMode = false;
    private Long equippedId;

    public EffectViewPagerAdapter(Context context) {
        super(context);
    }

    @Override
    protected EffectAdapter createAdapter(List<JSONPropEffect> items) {
        EffectAdapter adapter = new EffectAdapter();
        adapter.setVipMode(vipMode);
        adapter.setNewData(items);
        return adapter;
    }

    /**
     * Unmarks the previous item before marking the new one, so only one row shows as equipped.
     */
    public void setEquippedId(Long equippedId) {
        if (this.equippedId != null) {
            for (EffectAdapter adapter : adapters) {
                if (adapter.updateEquipped(this.equippedId, false)) break;
            }
        }

        // Null clears the old marker but keeps the stored id.
        if (equippedId == null) {
            return;
        }

        this.equippedId = equippedId;
        for (EffectAdapter adapter : adapters) {
            if (adapter.updateEquipped(this.equippedId, true)) break;
        }
    }

    public void setVipMode(boolean vipMode) {
        this.vipMode = vipMode;
    }

    /**
     * Called before the pages are rebuilt; the first equipped item wins, and with none equipped
     * the old id is kept.
     */
    @Override
    protected void onDataUpdated() {
        for (JSONPropEffect item : items) {
            if (item.equipped) {
                equippedId = item.userEffectId;
                break;
            }
        }
    }
}
