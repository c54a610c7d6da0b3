/*
 * Binds mall avatar-decoration items into a single-layout grid row showing the name, price,
 * duration tip and decorated head. A struck-through original price and a special-price tag appear
 * only when the sale amount differs from the original price. VIP mode changes the size value
 * passed when building the pattern URL, and setting it redraws all rows at once.
 */
package com.netease.huatian.module.prop.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.HeadView;
import com.netease.huatian.base.view.headview.HeadViewWrapper;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.jsonbean.JSONMallProp;

public class MallAvatarAdapter extends BaseQuickAdapter<JSONMallProp, BaseViewHolder> {

    private boolean vipMode;
    private String imageKey;
    private int imageSize;

    public MallAvatarAdapter() {
        super(R.layout.mall_avatar_item);
        setHasStableIds(true);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONMallProp item) {
        helper.setText(R.id.tv_title, item.name);

        helper.setText(R.id.price, String.valueOf(item.amount));
        // Formats the item's duration in days into the same tip text used for owned items outside
        // VIP mode.
        helper.setText(R.id.tv_tips, mContext.getString(R.string.prop_not_vip_can_show,
                item.durationDay));

        HeadView headView = helper.getView(R.id.avatar_image);
        // 14 in VIP mode and 10 otherwise, passed as the second argument of getPatternUrl.
        int size = vipMode ? 14 : 10;
        String pattern = HeadHelper.getPatternUrl(item.getAvatarBox(), size, false);
        HeadViewWrapper.showLarge(imageKey, pattern, imageSize, headView);
        // Both branches set visibility, so a recycled row never keeps the previous item's price
        // state.
        if (item.amount != item.originalPrice) {
            TextView originalPrice = helper.getView(R.id.original_price);
            originalPrice.setText(mContext.getString(R.string.original_price, String.valueOf(item.originalPrice)));
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // With BaseViewHolder.setGone, true makes the view visible and false hides it.
            helper.setGone(R.id.original_price, true);
            helper.setGone(R.id.special_price_tv, true);
        } else {
            helper.setGone(R.id.original_price, false);
            helper.setGone(R.id.special_price_tv, false);
        }
    }

    public void setVipMode(boolean vipMode) {
        this.vipMode = vipMode;
        // Redraws all rows, so the change shows at once without rebuilding the pages.
        notifyDataSetChanged();
    }

    /**
     * These values are read only when rows bind, so they are needed before the data is shown.
     */
    public void setImageParams(String key, int headSize) {
        this.imageKey = key;
        this.imageSize = headSize;
    }
}
