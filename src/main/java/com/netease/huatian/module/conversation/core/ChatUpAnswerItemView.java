/*
 * Renders a chat-up answer row. On top of the user parts bound by the base class, it fills in the
 * body text, bubble style, optional tag and an answer line naming who answered whom. The body is
 * the plain content for version 0, or decrypted lock_content for version 1 with flag 1; otherwise
 * it is empty.
 */
package com.netease.huatian.module.conversation.core;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.RsaUtil;

public class ChatUpAnswerItemView extends BaseItemViewWithUser {

    public ChatUpAnswerItemView(Context context) {
        super(context);
    }

    @Override
    void bindContent(MsgViewHolder.BaseViewHolder holder, Cursor data) {
        // The cast assumes this view receives only ChatUpAnswerMsgHolder; any other holder throws
        // ClassCastException.
        bindChatUpAnswer((MsgViewHolder.ChatUpAnswerMsgHolder) holder, data);
    }

    private void bindChatUpAnswer(MsgViewHolder.ChatUpAnswerMsgHolder holder, Cursor data) {
        final int msgVersion = data.getInt(data.getColumnIndex("msg_version"));
        final int msgFlag = data.getInt(data.getColumnIndex("msg_flag"));
        String msgContent = "";
        // Version 1 with a flag other than 1, an empty lock_content, or any other version leaves
        // the body as an empty string.
        if (msgVersion == 0) {
            msgContent = data.getString(data.getColumnIndex("content"));
        } else if (msgVersion == 1 && msgFlag == 1) {
            if (!TextUtils.isEmpty(data.getString(data.getColumnIndex("lock_content")))) {
                msgContent = RsaUtil.decryptString(data.getString(data.getColumnIndex("lock_content")));
            }
        }

        final String type = data.getString(data.getColumnIndex("type"));
        // Boolean.valueOf is true only for "true" in any letter case; null or other text counts as
        // incoming.
        final boolean isFromMe = Boolean.valueOf(data.getString(data.getColumnIndex("from_me")));

        //内容设置颜色
        setTextColorBySender(holder.contentView, isFromMe);

        // Passing before true and after false means the stroke-and-shift case in applyBubbleStyle
        // never applies, so the background follows the type and the side.
        applyBubbleStyle(holder.bubbleView, isFromMe, type, true, false);
        holder.contentView.setText(msgContent);

        String answerTracker = "";

        final String senderName = data.getString(data.getColumnIndex("friend_name"));
        String tag = data.getString(data.getColumnIndex("tip"));
        // Type "40" names both sides, with "你" for the local user and the other name cut by
        // truncateText to 6, and shows its tip as a tag when the tip is non-empty. Type "41" uses
        // the auto template with one name and hides the tag. Other types leave answerTracker
        // empty, which hides the answer line.
        if("40".equals(type)){

            if(isFromMe) {
                answerTracker = String.format(
                        getContext().getString(R.string.chat_answer_template),"你",MsgHelper.truncateText(senderName,6));
            } else {
                answerTracker = String.format(
                        getContext().getString(R.string.chat_answer_template),MsgHelper.truncateText(senderName,6),"你");
            }

            if(TextUtils.isEmpty(tag)){
                holder.answerTagView.setVisibility(View.GONE);
            } else {
                holder.answerTagView.setVisibility(View.VISIBLE);
                holder.answerTagView.setText(tag);
            }
        } else if ("41".equals(type)) {
            holder.answerTagView.setVisibility(View.GONE);
            if(isFromMe) {
                answerTracker = String.format(
                        getContext().getString(R.string.chat_answer_auto_template),"你");
            } else {
                answerTracker = String.format(
                        getContext().getString(R.string.chat_answer_auto_template),MsgHelper.truncateText(senderName,6));
            }
        }

        if(!TextUtils.isEmpty(answerTracker)){
            holder.answerTextView.setText(answerTracker);
            holder.answerTextView.setVisibility(View.VISIBLE);
        } else {
            holder.answerTextView.setVisibility(View.GONE);
        }

    }

    /**
     * White text for own messages, the left-side text colour for incoming ones.
     */
    private void setTextColorBySender(TextView content, boolean isFromMe) {
        if (isFromMe) {
            content.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            content.setTextColor(getContext().getResources().getColor(R.color.msg_left_big_text_color));

        }


    }
}
