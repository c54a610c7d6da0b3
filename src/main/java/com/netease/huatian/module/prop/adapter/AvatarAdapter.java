/*
 * Shows the user's owned avatar decorations in a grid page, with two row layouts picked by each
 * item's type. Normal rows show the name, an equipped marker, the decorated head image and a tip
 * line; "buy more" rows show only the head image. The tip line depends on the expiry status, the
 * remaining days and VIP mode. VIP mode and the image key and size are plain fields read at bind
 * time, so they must be set before rows bind; changing them later does not refresh rows already
 * bound. updateEquipped lets the owning pager toggle the equipped marker on a single row.
 */
package com.netease.huatian.module.prop.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.jsonbean.JSONPropAvatar;

import java.util.Calendar;

public class AvatarAdapter extends BaseQuickAdapter<JSONPropAvatar, BaseViewHolder> {

    /**
     * When true, every normal row shows the VIP tip in the "can show" colour, whatever its expiry.
     */
    private boolean vipMode = false;

    /**
     * Passed to HeadViewWrapper.showLarge as its first argument; it is null until setImageParams
     * runs.
     */
    private String userId;
    private int headSize;

    public AvatarAdapter() {
        super(null);

        // The row layout comes from the item's own type field: 0 is a normal row and 1 is a "buy
        // more" row.
        setMultiTypeDelegate(new MultiTypeDelegate<JSONPropAvatar>() {
            @Override
            protected int getItemType(JSONPropAvatar item) {
                return item.type;
            }
        });

        final MultiTypeDelegate<JSONPropAvatar> delegate = getMultiTypeDelegate();
        delegate.registerItemType(0, R.layout.prop_avatar_normal_item);
        delegate.registerItemType(1, R.layout.prop_avatar_buy_more_item);

        setHasStableIds(true);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONPropAvatar item) {
        // Any type other than 0 or 1 has no registered layout and is left unbound here.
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

    private void bindImage(BaseViewHolder helper, JSONPropAvatar item) {
        HeadView headView = helper.getView(R.id.avatar_image);
        // The third argument is always true here, unlike in bindItem, where it depends on status
        // and VIP mode.
        String pattern = HeadHelper.getPatternUrl(item.getAvatarBox(), 9, true);
        HeadViewWrapper.showLarge(userId, pattern, headSize, headView);
    }

    private void bindItem(BaseViewHolder helper, JSONPropAvatar item) {
        // Any status other than 1 counts as expired, including 0 or an unknown value.
        boolean isExpired = item.status != 1;
        int canShowColor = mContext.getResources().getColor(R.color.prop_avatar_decor_can_show);
        int overdueColor = mContext.getResources().getColor(R.color.prop_avatar_decor_overdue);

        int tipsColor = isExpired ? overdueColor : canShowColor;
        String canDisplay;
        // For example, 5 remaining days fails this check and formats the day count into the tip,
        // while a value beyond ten years shows the fixed permanent text.
        if (isPermanentDays(item.remainDays)) {
            canDisplay = "可永久展示";
        } else {
            canDisplay = String.format(mContext.getString(R.string.prop_not_vip_can_show), item.remainDays);
        }

        String tips = canDisplay;
        if (isExpired) {
            // An expired item shows the expired text instead, whatever its remaining days.
            tips = mContext.getString(R.string.prop_expired);
        }

        helper.setVisible(R.id.used_tv, item.equipped);
        helper.setText(R.id.tv_title, item.name);
        HeadView headView = helper.getView(R.id.avatar_image);
        // The flag is true only outside VIP mode for an expired item; in VIP mode it is always
        // false.
        String pattern = HeadHelper.getPatternUrl(item.getAvatarBox(), 9, !vipMode && item.status != 1);
        HeadViewWrapper.showLarge(userId, pattern, headSize, headView);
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
        // Adding whole days makes leap days count: 3650 days falls about two days short of ten
        // calendar years, so it is not treated as permanent.
        calendar.add(Calendar.DAY_OF_YEAR, remainDays);
        Calendar permanent = Calendar.getInstance();
        permanent.add(Calendar.YEAR, 10);
        return calendar.after(permanent);
    }

    /**
     * Finds the first row on this page whose userEffectId matches, sets its flag and redraws only
     * that row. It returns true so the pager can stop searching other pages, and false if the id
     * is not on this page.
     */
    public boolean updateEquipped(Long equippedId, boolean equipped) {
        for (int i = 0; i < getItemCount(); i++) {
            JSONPropAvatar item = getItem(i);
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

    /**
     * Both values are only read when rows bind, so call this before the data is set.
     */
    public void setImageParams(String key, int headSize) {
        this.userId = key;
        this.headSize = headSize;
    }
}
