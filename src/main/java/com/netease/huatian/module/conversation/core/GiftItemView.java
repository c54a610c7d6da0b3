/*
 * Binds a gift message row from a Cursor into a GiftViewHolder. bindGift colours the message text
 * and parses the giftExtra JSON, which drives the prop line and the effect click. It also parses
 * giftInfo to build an optional score line and loads the gift image from its URL. Click listeners
 * and visibilities are reset when data is missing, since a holder may still carry the previous
 * row's state.
 */
package com.netease.huatian.module.conversation.core;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.module.prop.view.PropFragment;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.sfmsg.SFBridgeManager;

/**
 * 礼物消息item
 * */
public class GiftItemView extends BaseItemViewWithUser {

    public GiftItemView(Context context) {
        super(context);
    }

    /**
     * 带特效的礼物可点击，点击后通过 SFBridgeManager 发送礼物特效
     */
    private void bindGiftEffect(MsgViewHolder.GiftViewHolder hodler, final JSONMessage.GiftExtra extra) {

        // Without an effect the click listener is cleared, so a reused holder does not keep an
        // earlier gift's click action.
        if (extra.giftEffect != null) {
        	hodler.giftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SFBridgeManager.send(1050, extra.giftEffect);
                }
            });
        } else {
        	hodler.giftLayout.setOnClickListener(null);
        }
    }

    private void bindGiftContent(boolean fromMe, MsgViewHolder.GiftViewHolder hodler, final JSONMessage.GiftExtra extra) {

        // The prop line shows only for received gifts with non-empty extra content. A click opens
        // PropFragment only when the view's context is an Activity and otherwise does nothing.
        if (!TextUtils.isEmpty(extra.content) && !fromMe) {
            hodler.propLayout.setVisibility(View.VISIBLE);
            hodler.propText.setText(extra.content);
            hodler.propLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context mContext = getContext();
                    if( mContext instanceof Activity)
                    PropFragment.startPropFragment((Activity) mContext);
                }
            });
        } else {
            hodler.propLayout.setVisibility(View.GONE);

        }
    }

    private void bindGift(MsgViewHolder.GiftViewHolder holder, Cursor cursor) {

        String fromMe = cursor.getString(cursor.getColumnIndex("from_me"));
        String contentext = cursor.getString(cursor.getColumnIndex("content"));
        // Text from index 2 to the end is coloured: a 6-character content gets the colour on
        // characters 2 to 5. Content of two characters or fewer, or null, is shown unstyled.
        if (!TextUtils.isEmpty(contentext) && contentext.length() > 2) {
            SpannableString builder = new SpannableString(contentext);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#ff645a"));
            builder.setSpan(redSpan, 2, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.contentText.setText(builder);
        } else {
            holder.contentText.setText(contentext);
        }

        String extraStr = cursor.getString(cursor.getColumnIndex("giftExtra"));
        JSONMessage.GiftExtra giftExtra = GsonUtil.fromJson(extraStr, JSONMessage.GiftExtra.class);
        // When parsing yields null, the prop line is hidden and the gift click cleared, the same
        // as the helpers do for missing data.
        if (giftExtra != null) {
            bindGiftContent(Boolean.valueOf(fromMe), holder, giftExtra);
            bindGiftEffect(holder, giftExtra);
        } else {
            holder.propLayout.setVisibility(View.GONE);
            holder.giftLayout.setOnClickListener(null);
        }
        // Only some holder layouts have scoreView. The score line lists affinity, two spaces, then
        // glamour, each only when above zero. Affinity 3 with glamour 0 gives just the affinity
        // text with trailing spaces, and both at 0 hides the view.
        if (holder.scoreView != null) {
            String giftInfo = cursor.getString(cursor.getColumnIndex("giftInfo"));
            JSONMessage.GiftInfo giftInfo1 = GsonUtil.fromJson(giftInfo, JSONMessage.GiftInfo.class);
            String scoreText = "";
            if (giftInfo1 != null) {
                if (giftInfo1.affinityScore > 0) {
                    scoreText = ResUtil.getFormattedString(R.string.affinity_score,
                            giftInfo1.affinityScore) + "  ";
                }
                if (giftInfo1.glamourScore > 0) {
                    scoreText = scoreText +ResUtil.getFormattedString(R.string.glamour_score, giftInfo1.glamourScore);
                }
            }
            if (!TextUtils.isEmpty(scoreText)) {
                holder.scoreView.setText(scoreText);
                holder.scoreView.setVisibility(View.VISIBLE);
            } else {
                holder.scoreView.setVisibility(View.GONE);
            }
        }

        String url = cursor.getString(cursor.getColumnIndex("giftImageUrl"));
        ImageLoaderApi.Default.fromUrl(url).into(holder.giftImage);
    }

    @Override
    public void bindContent(MsgViewHolder.BaseViewHolder viewHolder, Cursor cursor) {
        bindGift((MsgViewHolder.GiftViewHolder) viewHolder, cursor);
    }


}
