/*
 * Binds each row of a chat message cursor to a row view that holds four alternative blocks: a left
 * bubble, a right bubble, an admin-message card and a tips strip. bindView first makes both
 * bubbles visible and hides the other two blocks, then branches on the row's "type" column. Type
 * 27 goes to bindAdminMsg, type 30 to bindTagsTip, and 32, 35 and 36 to bindTipsView. Any other
 * type becomes a bubble, picked left or right by "from_me", recolored by the three color helpers
 * and filled by SimpleCursorAdapter's own binding. The card and tag paths parse the row's "config"
 * JSON with Gson and attach click handlers that receive this adapter.
 */
package com.netease.huatian.module.conversation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.huatian.R;
import com.netease.huatian.base.image.NetworkImageFetcher;
import com.netease.huatian.jsonbean.JSONAdminMsg;
import com.netease.huatian.jsonbean.JSONTagsTip;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.util.device.DeviceUtils;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.app.SystemUtils;

public class MessageCursorAdapter extends SimpleCursorAdapter {

    private int imageWidth;

    /**
     * Passes no context, layout, cursor or column mapping to the superclass; the constructor is
     * protected, so instances are created only by subclasses or code in this package.
     */
    protected MessageCursorAdapter() {
        super(null, 0, null, null,null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Read as a string and compared to "true", so any other value, including null, is treated
        // as a received message.
        final String fromMe = cursor.getString(cursor.getColumnIndex("from_me"));

        final String type = cursor.getString(cursor.getColumnIndex("type"));
        // Row views are recycled, so every visibility is reset here; otherwise a view last used
        // for an admin card or tip would keep both bubbles hidden.
        view.findViewById(R.id.conversation_left).setVisibility(View.VISIBLE);
        view.findViewById(R.id.conversation_right).setVisibility(View.VISIBLE);
        view.findViewById(R.id.xiao_hong_niang_msg).setVisibility(View.GONE);
        view.findViewById(R.id.tag_tips_layout).setVisibility(View.GONE);
        // The constant goes on the left of equals, so a null type falls through to the later
        // branches instead of throwing.
        if ("27".equals(type)) {
            view.findViewById(R.id.conversation_left).setVisibility(View.GONE);
            view.findViewById(R.id.conversation_right).setVisibility(View.GONE);
            final View v = view.findViewById(R.id.xiao_hong_niang_msg);
            v.setVisibility(View.VISIBLE);
            bindAdminMsg(context, v, cursor);
        } else if (NumberUtils.parseInt(type, 0) == 30
                || NumberUtils.parseInt(type, 0) == 32
                || NumberUtils.parseInt(type, 0) == 35
                || NumberUtils.parseInt(type, 0) == 36) {
            // Both bubbles are hidden so that only the tips strip shows for these four types.
            view.findViewById(R.id.conversation_left).setVisibility(View.GONE);
            view.findViewById(R.id.conversation_right).setVisibility(View.GONE);
            final View v = view.findViewById(R.id.tag_tips_layout);
            v.setVisibility(View.VISIBLE);
            // Only type 30 carries a tag list in its config; types 32, 35 and 36 show just the
            // plain content text.
            if (NumberUtils.parseInt(type, 0) == 30) {
                bindTagsTip(context, v, cursor);
            } else {
                bindTipsView(context, v, cursor);
            }
        } else {
            View v;
            // A sent message ("true") uses the right-hand bubble and hides the left one; anything
            // else uses the left. The color helpers below get isWhite = true only for the left
            // bubble.
            if ("true".equals(fromMe)) {
                view.findViewById(R.id.conversation_left).setVisibility(View.GONE);
                v = view.findViewById(R.id.conversation_right);
            } else {
                view.findViewById(R.id.conversation_right).setVisibility(View.GONE);
                v = view.findViewById(R.id.conversation_left);
            }
            // 设置约会精细标签相关颜色
            setDateTagsColor(context, v, !Utils.isStringEqualSafe("true", fromMe));
            // 设置约会大礼颜色
            setTagsGiftColor(context, v, !Utils.isStringEqualSafe("true", fromMe));
            // 设置快问快答
            setTrendQaColor(context, v, Utils.isStringEqualSafe("true", fromMe) ? false : true);
            // Runs the superclass binding on the chosen bubble only, not the whole row, so its
            // column-to-view mapping is resolved inside that bubble.
            super.bindView(v, context, cursor);
        }
    }

    /**
     * Shows the row's "content" column as the single tip line and attaches the shared tips
     * long-click handler.
     */
    private void bindTipsView(final Context context, final View v, final Cursor cursor) {
        final String content = cursor.getString(cursor.getColumnIndex("content"));
        final String friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
        TextView tipsMain = (TextView) v.findViewById(R.id.tips_main);
        TextView tipsSub = (TextView) v.findViewById(R.id.tips_sub);
        // The sub line is hidden explicitly because a recycled view may still show the tag list
        // from bindTagsTip.
        tipsSub.setVisibility(View.GONE);
        tipsMain.setText(content);
        v.setOnLongClickListener(new TipsLongClickListener(this));
    }

    /**
     * Parses "config" into a JSONTagsTip and shows its tip text over its tag string. A parse
     * exception, a null result, a missing tagsTip or a tagsTip.type of 0 each hide the whole strip
     * and return early.
     */
    private void bindTagsTip(final Context context, final View v, final Cursor cursor) {
        final String config = cursor.getString(cursor.getColumnIndex("config"));
        final String friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
        JSONTagsTip jsonTipTag = null;
        try {
            jsonTipTag = new Gson().fromJson(config,JSONTagsTip.class);
        } catch (Exception e) {
            v.setVisibility(View.GONE);
            return;
        }

        if (jsonTipTag == null || jsonTipTag.tagsTip == null || jsonTipTag.tagsTip.type == 0) {
            v.setVisibility(View.GONE);
            return;
        }

        TextView tipsMain = (TextView) v.findViewById(R.id.tips_main);
        TextView tipsSub = (TextView) v.findViewById(R.id.tips_sub);
        // Made visible again because bindTipsView hides it on views that may be reused here.
        tipsSub.setVisibility(View.VISIBLE);
        tipsMain.setText(jsonTipTag.tagsTip.tip);
        tipsSub.setText(jsonTipTag.getTagsString());
        // The long-click handler is given the friend id of this row, unlike the plain tips
        // handler.
        v.setOnLongClickListener(new TagsTipLongClickListener(this, context, friendId));
    }

    /**
     * Fills the admin card from the "config" JSON: a title, content text, an optional first photo
     * and an optional time label. Click and long-click handlers get the parsed message, the
     * message id and the friend id. Gson returns null for null input, and that case hides the
     * card.
     */
    private void bindAdminMsg(final Context context, final View v, final Cursor cursor) {
        final String config = cursor.getString(cursor.getColumnIndex("config"));
        JSONAdminMsg jsonAdminMsg = new Gson().fromJson(config, JSONAdminMsg.class);

        if (jsonAdminMsg == null) {
            v.setVisibility(View.GONE);
            return;
        }

        TextView title = (TextView) v.findViewById(R.id.title);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image
                .getLayoutParams();
        // The image box is the screen width minus 54dp, at a 1.87:1 ratio. For example, a 1080px
        // screen at density 3 gives 1080 − 162 = 918px wide and (int)(918 / 1.87) = 490px tall.
        // The result is stored in the imageWidth field, which is overwritten on every bind.
        imageWidth = SystemUtils.getScreenWidthSafe(context) - Utils.dipToPx(context, 54.0F);
        layoutParams.width = imageWidth;
        layoutParams.height = (int) (imageWidth / 1.87f);

        TextView content = (TextView) v.findViewById(R.id.content);
        // With no photos the image is hidden; otherwise only the first URL is shown, and the rest
        // are ignored.
        if (jsonAdminMsg.photos == null || jsonAdminMsg.photos.size() == 0)
            image.setVisibility(View.GONE);
        else {
            String url = jsonAdminMsg.photos.get(0);
            image.setVisibility(View.VISIBLE);
            // Requests the image at the same size as the layout box set above, with the
            // placeholder shown until it loads.
            NetworkImageFetcher.displayImageWithFlag(url, image, R.drawable.pair_list_default, imageWidth,
                    (int) (imageWidth / 1.87f), true);
        }

        TextSpanEngine formatter = TextSpanEngine.getInstance(mContext);
        title.setText(formatter.toSpannable(jsonAdminMsg.title));
        content.setText(formatter.toSpannable(jsonAdminMsg.content));

        // The click handler receives the whole parsed message.
        v.setOnClickListener(new AdminMsgClickListener(this, jsonAdminMsg, context));

        String msgId = cursor.getString(cursor.getColumnIndex("message_id"));
        final String friendId = cursor.getString(cursor.getColumnIndex("friend_id"));

        // The long-click handler receives this row's message id and friend id.
        v.setOnLongClickListener(new AdminMsgLongClickListener(this, context, msgId, friendId));

        TextView time = (TextView) v.findViewById(R.id.time);
        String showTime = cursor.getString(cursor.getColumnIndex("show_time"));
        String friendCreateTime = cursor.getString(cursor.getColumnIndex("create_time"));
        // The time label shows only when "show_time" is exactly "true" and "create_time" is
        // present. An unparsable create_time falls back to the current time in milliseconds, so a
        // label still appears instead of the bind failing.
        if ("true".equals(showTime) && friendCreateTime != null) {
            long createTime;
            try {
                createTime = Long.parseLong(friendCreateTime);
            } catch (Exception e) {
                createTime = System.currentTimeMillis();
            }
            String tip = MessageUtils.formatChatTime(createTime);
            time.setVisibility(View.VISIBLE);
            time.setText(tip);
        } else {
            time.setVisibility(View.GONE);
        }
    }

    /**
     * 设置精细标签相关颜色
     * @param view
     * @param isWhite
     */
    @SuppressLint("NewApi")
    private void setDateTagsColor(Context context, View view, boolean isWhite) {
        // isWhite selects the left-bubble palette. The big title and the small detail texts take
        // separate colors, each looked up once and then applied to every view inside
        // tags_date_layout.
        int bigTextColor = context.getResources().getColor(
                isWhite ? R.color.msg_left_big_text_color : R.color.msg_right_big_text_color);

        // 设置图标
        ((ImageView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_title_icon))
                .setImageResource(isWhite ? R.drawable.date_topic_msg_left : R.drawable.date_topic_msg_left);
        ((ImageView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_pay_icon))
                .setImageResource(isWhite ? R.drawable.date_paytype_msg_left : R.drawable.date_paytype_msg_left);
        ((ImageView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_time_icon))
                .setImageResource(isWhite ? R.drawable.date_time_msg_left : R.drawable.date_time_msg_left);
        ((ImageView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_location_icon))
                .setImageResource(isWhite ? R.drawable.date_location_msg_left : R.drawable.date_location_msg_left);

        // 设置大字体颜色
        ((TextView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_title_msg))
                .setTextColor(bigTextColor);

        // 设置小字体颜色
        int smallTextColor = context.getResources().getColor(
                isWhite ? R.color.msg_left_small_text_color : R.color.msg_right_mid_text_color);
        ((TextView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_text))
                .setTextColor(smallTextColor);
        ((TextView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_location))
                .setTextColor(smallTextColor);
        ((TextView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_title))
                .setTextColor(smallTextColor);
        ((TextView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_pay))
                .setTextColor(smallTextColor);
        ((TextView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_time))
                .setTextColor(smallTextColor);

        // The icons are dimmed to 70% alpha only on the right-hand bubble and only where the
        // device reports view alpha support. Any exception is logged and swallowed so the row
        // still binds.
        if (!isWhite && DeviceUtils.supportsViewAlpha()) {
            try {
                ((ImageView) view.findViewById(R.id.tags_date_layout).findViewById(
                        R.id.date_title_icon)).setAlpha(0.7f);
                ((ImageView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_pay_icon))
                        .setAlpha(0.7f);
                ((ImageView) view.findViewById(R.id.tags_date_layout).findViewById(R.id.date_time_icon))
                        .setAlpha(0.7f);
                ((ImageView) view.findViewById(R.id.tags_date_layout).findViewById(
                        R.id.date_location_icon)).setAlpha(0.7f);
            } catch (Exception e) {
                L.logException(e);
            }
        }
    }

    /**
     * 设置约会大礼相关颜色
     * @param view
     * @param isWhite
     */
    private void setTagsGiftColor(Context context, View view, boolean isWhite) {
        // Only the gift text inside tags_gift_layout is recolored, with the same big-text palette
        // as the date tags.
        int bigTextColor = context.getResources().getColor(
                isWhite ? R.color.msg_left_big_text_color : R.color.msg_right_big_text_color);

        // 设置大字体颜色
        ((TextView) view.findViewById(R.id.tags_gift_layout).findViewById(R.id.tags_gift_text))
                .setTextColor(bigTextColor);
    }

    /**
     * 设置快问快答
     * @param view
     * @param isWhite
     */
    private void setTrendQaColor(Context context, View view, boolean isWhite) {
        // The lookups are scoped to the trend_qa block, so "title" here resolves to the one inside
        // that block, not another view with the same id elsewhere in the bubble.
        int bigTextColor = context.getResources().getColor(
                isWhite ? R.color.msg_left_big_text_color : R.color.msg_right_big_text_color);
        int smallTextColor = context.getResources().getColor(
                isWhite ? R.color.msg_left_small_text_color
                        : R.color.msg_right_small_text_color);

        ((TextView) view.findViewById(R.id.trend_qa).findViewById(R.id.title))
                .setTextColor(bigTextColor);
        ((TextView) view.findViewById(R.id.trend_qa).findViewById(R.id.answer))
                .setTextColor(smallTextColor);
    }
}
