/*
 * Shows a one-item dialog on a long press of an admin message; choosing the item starts
 * MessageDeleteTask with the message id and friend id, in that order.
 */
package com.netease.huatian.module.conversation;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.view.CustomDialog;

/**
 * Long press on an admin message offers a single delete item, which recalls the message through
 * MessageDeleteTask.
 */
class AdminMsgLongClickListener implements View.OnLongClickListener {
    final MessageCursorAdapter adapter;
    final Context context;
    final String messageId;
    final String friendId;

    AdminMsgLongClickListener(MessageCursorAdapter adapter, Context context, String messageId, String friendId) {
        this.adapter = adapter;
        this.context = context;
        this.messageId = messageId;
        this.friendId = friendId;
    }

    @Override
    public boolean onLongClick(View v) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setItems(new String[]{context.getString(R.string.conversation_delete_message)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the only item the dialog offers.
                        if (which == 0) {
                            // The application context keeps a running task from holding the screen.
                            new MessageFragment.MessageDeleteTask(context.getApplicationContext())
                                    .execute(messageId, friendId);
                        }
                    }
                });
        dialog.show();
        // Returning true consumes the long press, so no click fires after it.
        return true;
    }
}
