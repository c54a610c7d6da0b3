/*
 * Binds a praise notice about a topic, choosing an icon from the row's type and showing the topic
 * title in a link view restyled as a bubble. Tapping the link opens TopicDetailFragment inside
 * BaseFragmentActivity with the topic id. The content column is turned into spanned text by
 * TextSpanEngine, or cleared when blank.
 */
package com.netease.huatian.module.conversation.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.module.publish.topic.TopicDetailFragment;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;

public class PraiseItemView extends BaseItemViewWithUser {
    /**
     * The engine is fetched once per item view, when the field is initialised with this view's
     * context.
     */
    private final TextSpanEngine textSpanEngine = TextSpanEngine.getInstance(getContext());

    public PraiseItemView(Context context) {
        super(context);
    }

    @Override
    void bindContent(MsgViewHolder.BaseViewHolder holder, Cursor cursor) {
        bindPraise((MsgViewHolder.PraiseViewHolder) holder, cursor);
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's own, so the four
     * paddings are read first and put back afterwards.
     */
    private void applyBubbleStyle(View v, boolean self) {
        int bottom = v.getPaddingBottom();
        int top = v.getPaddingTop();
        int left = v.getPaddingLeft();
        int right = v.getPaddingRight();
        v.setBackgroundResource(R.drawable.round_white_solid_gray_stroke_rectangle);
        v.setPadding(left, top, right, bottom);
    }


    private void bindPraise(MsgViewHolder.PraiseViewHolder holder, Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String topicTitle = cursor.getString(cursor.getColumnIndex("topicTitle"));
        final String topicId = cursor.getString(cursor.getColumnIndex("topicId"));
        boolean fromMe = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("from_me")));
        // Types "15" and "16" get the topic icon, and any other value gets the vote icon.
        if (type.equals("15") || type.equals("16")) {
            holder.iconView.setImageResource(R.drawable.message_praise_topic_icon);
        } else {
            holder.iconView.setImageResource(R.drawable.message_praise_vote_icon);
        }
        applyBubbleStyle(holder.linkView, fromMe);
        holder.titleView.setText(topicTitle);
        // A fresh listener is set on each bind, so the click uses the final topicId of the row
        // bound last.
        holder.linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("topic_id", topicId);
                bundle.putString("key_from", "topic_from_message");
                Intent intent = SingleFragmentHelper.createIntentByName(
                        getContext(), TopicDetailFragment.class.getName(),
                        "TopicDetailFragment", bundle, null,
                        BaseFragmentActivity.class);
                getContext().startActivity(intent);
            }
        });

        String content = cursor.getString(cursor.getColumnIndex("content"));

        // A null content becomes an empty builder, though blank content returns before the builder
        // is read.
        StringBuilder sb = new StringBuilder(content == null ? "" : content);

        // With blank content the method clears contentView's text and returns here.
        if (Utils.isBlank(content)) {
            holder.contentView.setText("");
            return;
        }
        // Only non-blank content reaches the span engine, together with the holder's root view.
        SpannableStringBuilder ssb = textSpanEngine.toSpannableForView( sb.toString(), holder.rootView);

        holder.contentView.setText(ssb);
    }

}
