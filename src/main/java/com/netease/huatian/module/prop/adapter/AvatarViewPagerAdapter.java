/*
 * Pages the user's owned avatar decorations into grids of AvatarAdapter pages and keeps a single
 * equipped marker across all pages. VIP mode and the image key and size are copied into each page
 * adapter when it is created, so they must be set before setItems builds the pages. onDataUpdated
 * records which item arrived equipped, so a later setEquippedId can clear that item before it
 * marks the new one.
 */
package com.netease.huatian.module.prop.adapter;

import android.content.Context;

import com.netease.huatian.jsonbean.JSONPropAvatar;

import java.util.List;

public class AvatarViewPagerAdapter extends BaseGridViewPagerAdapter<JSONPropAvatar, AvatarAdapter> {

    private boolean vipMode = false;
    /**
     * The id currently shown as equipped; it stays null until an equipped item is seen or one is
     * set.
     */
    private Long equippedId;
    private String imageKey;
    private int imageSize;

    public AvatarViewPagerAdapter(Context context) {
        super(context);
    }

    @Override
    protected AvatarAdapter createAdapter(List<JSONPropAvatar> items) {
        AvatarAdapter adapter = new AvatarAdapter();
        adapter.setVipMode(vipMode);
        adapter.setImageParams(imageKey, imageSize);
        adapter.setNewData(items);
        return adapter;
    }

    /**
     * Clears the old marker first, so at most one row shows as equipped.
     */
    public void setEquippedId(Long equippedId) {
        if (this.equippedId != null) {
            for (AvatarAdapter adapter : adapters) {
                if (adapter.updateEquipped(this.equippedId, false)) break;
            }
        }

        // Null only clears the old marker and leaves the stored id unchanged.
        if (equippedId == null) {
            return;
        }

        this.equippedId = equippedId;
        for (AvatarAdapter adapter : adapters) {
            if (adapter.updateEquipped(this.equippedId, true)) break;
        }
    }

    public void setImageParams(String key, int headSize) {
        this.imageKey = key;
        this.imageSize = headSize;
    }

    public void setVipMode(boolean vipMode) {
        this.vipMode = vipMode;
    }

    /**
     * Runs before the pages are rebuilt. It takes the first equipped item, and if none is equipped
     * it keeps the previous id.
     */
    @Override
    protected void onDataUpdated() {
        for (JSONPropAvatar item : items) {
            if (item.equipped) {
                equippedId = item.userEffectId;
                break;
            }
        }
    }
}
