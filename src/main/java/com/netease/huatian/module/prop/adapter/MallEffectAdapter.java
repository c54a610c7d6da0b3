/*
 * Binds mall effect items into a single-layout grid row showing the name, price, duration tip and
 * cover image. A struck-through original price and a special-price tag appear only when the amount
 * differs from the original price.
 */
package com.netease.huatian.module.prop.adapter;

import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.service.imageloader.ImageLoaderApi;

public class MallEffectAdapter extends BaseQuickAdapter<JSONMallProp, BaseViewHolder> {

    public MallEffectAdapter() {
        super(R.layout.mall_effect_item);
        setHasStableIds(true);
    }

    @Override
    protected void convert(BaseViewHolder helper, JSONMallProp item) {
        helper.setText(R.id.tv_title, item.name);

        helper.setText(R.id.price, String.valueOf(item.amount));
        helper.setText(R.id.tv_tips, mContext.getString(R.string.prop_not_vip_can_show,
                item.durationDay));

        ImageView effectIv = helper.getView(R.id.effect_iv);
        ImageLoaderApi.Default.fromUrl(item.coverImage)
                .into(effectIv);
        // Visibility is set in both branches, so a recycled row does not keep stale price views.
        if (item.amount != item.originalPrice) {
            TextView originalPrice = helper.getView(R.id.original_price);
            originalPrice.setText(mContext.getString(R.string.original_price, String.valueOf(item.originalPrice)));
            originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // With setGone, true means shown and false means hidden.
            helper.setGone(R.id.original_price, true);
            helper.setGone(R.id.special_price_tv, true);
        } else {
            helper.setGone(R.id.original_price, false);
            helper.setGone(R.id.special_price_tv, false);
        }
    }
}
