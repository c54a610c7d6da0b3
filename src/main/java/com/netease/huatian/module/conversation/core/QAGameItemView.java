/*
 * Binds a question-and-answer game message by parsing the "config" column into a JSONQaGame. It
 * shows the game's title and up to three answer buttons, or hides the whole row when parsing
 * yields null. Tapping an answer sends that button's text to the friend through the message
 * sender, tagged "qagame". bindContent stores friendId in a field, and onClick reads it later.
 */
package com.netease.huatian.module.conversation.core;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.jsonbean.JSONQaGame;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.utils.Utils;

public class QAGameItemView extends BaseItemViewWithUser implements View.OnClickListener {
    /**
     * This holds the friend id of the row bound most recently, so a click sends to whichever
     * conversation was last bound to this item view.
     */
    private String friendId;


    public QAGameItemView(Context context) {
        super(context);
    }

    @Override
    public void bindContent(MsgViewHolder.BaseViewHolder holder, Cursor cursor) {
        // The id is stored before bindGame runs, so it is set even when the game fails to parse.
        friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
        bindGame((MsgViewHolder.QAGameViewHolder) holder, cursor);
    }

    private void bindGame(MsgViewHolder.QAGameViewHolder holder, Cursor cursor) {
        boolean fromMe = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("from_me")));

        String config = cursor.getString(cursor.getColumnIndex("config"));
        JSONQaGame game = GsonUtil.fromJson(config, JSONQaGame.class);
        // A null parse result hides the row and returns before any button is touched.
        if (game == null) {
            holder.rootView.setVisibility(View.GONE);
            return;
        }

        // Visibility is restored because an earlier bind of this holder may have hidden the row.
        holder.rootView.setVisibility(View.VISIBLE);

        // All three buttons are hidden first so only as many as there are answers appear, and with
        // two answers button three stays gone.
        holder.answerButton1.setVisibility(View.GONE);
        holder.answerButton2.setVisibility(View.GONE);
        holder.answerButton3.setVisibility(View.GONE);

        holder.titleView.setText(game.title);
        // Answers past index 2 get no button.
        for (int i = 0; i < game.answers.size(); i++) {
            String name = game.answers.get(i).name;
            if (i == 0) {
                holder.answerButton1.setVisibility(View.VISIBLE);
                holder.answerButton1.setText(name);
                holder.answerButton1.setOnClickListener(this);
            }
            if (i == 1) {
                holder.answerButton2.setVisibility(View.VISIBLE);
                holder.answerButton2.setText(name);
                holder.answerButton2.setOnClickListener(this);
            }
            if (i == 2) {
                holder.answerButton3.setVisibility(View.VISIBLE);
                holder.answerButton3.setText(name);
                holder.answerButton3.setOnClickListener(this);
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Only the ids qa1, qa2 and qa3 send anything, and clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.qa1:
            case R.id.qa2:
            case R.id.qa3:
                if (getMessageSender() != null) {
                    MessageSender.MessageInfo messageInfo = new MessageSender.MessageInfo();
                    // With a blank friendId nothing is sent.
                    if (Utils.isBlank(friendId)) {
                        return;
                    }
                    messageInfo.conversationId = friendId;
                    messageInfo.sourceTagOne = "qagame";
                    // The button's text is the answer name set in bindGame, and it becomes the
                    // message content.
                    messageInfo.content = ((TextView) v).getText().toString();
                    getMessageSender().sendMessage(messageInfo);
                }
                break;
        }
    }
}
