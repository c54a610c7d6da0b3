/*
 * Shows the user's owned effect props in a grid page, with two row layouts picked by each item's
 * type. Normal rows show the name, an equipped marker, the cover image and a tip line based on
 * expiry, remaining days and VIP mode. "Buy more" rows show only the cover image. VIP mode is read
 * at bind time, and updateEquipped lets the owning pager toggle the equipped marker on a single
 * row.
 */
package com.netease.huatian.module.prop.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.jsonbean.JSONPropEffect;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

import java.util.Calendar;

public class EffectAdapter extends BaseQuickAdapter<JSONPropEffect, BaseViewHolder> {

    /**
     * When true, normal rows show the VIP tip in the "can show" colour even if expired.
     */
    private boolean vipMode = false;

    private String tag = "EffectAdapter";

    public EffectAdapter() {
        super(null);
        // The item's type field selects the layout: 0 is a normal row and 1 is a "buy more" row.
        setMultiTypeDelegate(new MultiTypeDelegate<JSONPropEffect>() {
            @Override
            protected int getItemType(JSONPropEffect item) {
                return item.type;
            }
        });

        final MultiTypeDelegate<JSONPropEffect> delegate = getMultiTypeDelegate();
        delegate.registerItemType(0, R.layout.prop_effect_normal_item);
        delegate.registerItemType(1, R.layout.prop_effect_buy_more_item);

        setHasStableIds(true);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONPropEffect item) {
        // Types other than 0 or 1 have no registered layout and bind nothing here.
        final int itemType = helper.getItemViewType();

        switch (itemType) {
            case 0:
                bindItem(helper, item);
                break;
            case 1:
                bindImage(helper, item);
                break;
        }
    }

    private void bindImage(BaseViewHolder helper, JSONPropEffect item) {
        ImageView effectIv = helper.getView(R.id.effect_iv);
        ImageLoaderApi.Default.fromUrl(item.coverImage).into(effectIv);
    }

    private void bindItem(BaseViewHolder helper, JSONPropEffect item) {
        // Any status other than 1 counts as expired.
        boolean isExpired = item.status != 1;
        int canShowColor = mContext.getResources().getColor(R.color.prop_avatar_decor_can_show);
        int overdueColor = mContext.getResources().getColor(R.color.prop_avatar_decor_overdue);

        int tipsColor = isExpired ? overdueColor : canShowColor;
        String canDisplay;
        // Five remaining days shows the day count; a value beyond ten years shows the fixed
        // permanent text.
        if (isPermanentDays(item.remainDays)) {
            canDisplay = "可永久展示";
        } else {
            canDisplay = String.format(mContext.getString(R.string.prop_not_vip_can_show), item.remainDays);
        }
        String tips = canDisplay;

        if (isExpired) {
            tips = mContext.getString(R.string.prop_expired);
        }

        helper.setVisible(R.id.used_tv, item.equipped);
        helper.setText(R.id.tv_title, item.name);
        ImageView effectImage = helper.getView(R.id.effect_iv);

        ImageLoaderApi.Default.fromUrl(item.coverImage)
                .into(effectImage);
        // Logs every bind with the target view, URL and name, to help trace image loading.
        L.log(tag, "method->convert effectImage: " + effectImage + " url: " + item.coverImage + " name: " + item.name);
        if (vipMode) {
            helper.setTextColor(R.id.tv_tips, canShowColor);
            helper.setText(R.id.tv_tips, mContext.getString(R.string.prop_vip_can_show));
        } else {
            helper.setTextColor(R.id.tv_tips, tipsColor);
            helper.setText(R.id.tv_tips, tips);
        }
    }

    // Anything lasting more than ten years from now counts as permanent.
    private boolean isPermanentDays(int remainDays) {
        Calendar calendar = Calendar.getInstance();
        // Whole days are added, so 3650 days misses ten calendar years by its leap days and is not
        // permanent.
        calendar.add(Calendar.DAY_OF_YEAR, remainDays);
        Calendar permanent = Calendar.getInstance();
        permanent.add(Calendar.YEAR, 10);
        return calendar.after(permanent);
    }

    /**
     * Marks the first matching row on this page and refreshes only that row; true tells the pager
     * to stop searching.
     */
    public boolean updateEquipped(Long equippedId, boolean equipped) {
        for (int i = 0; i < getItemCount(); i++) {
            JSONPropEffect item = getItem(i);
            if (item != null && item.userEffectId == equippedId) {
                item.equipped = equipped;
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    public void setVipMode(boolean vipMode) {
        this.vipMode = vipMode;
    }
}
