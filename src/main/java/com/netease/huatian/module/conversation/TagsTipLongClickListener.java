package com.netease.huatian.module.conversation;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.view.CustomDialog;

/**
 * Long press on a tag tip row offers a single delete item, which removes every tag tip (type 30)
 * of this friend, not only the pressed row.
 */
class TagsTipLongClickListener implements View.OnLongClickListener {
    final MessageCursorAdapter adapter;
    final Context context;
    final String friendId;

    TagsTipLongClickListener(MessageCursorAdapter adapter, Context context, String friendId) {
        this.adapter = adapter;
        this.context = context;
        this.friendId = friendId;
    }

    @Override
    public boolean onLongClick(View v) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setItems(new String[]{context.getString(R.string.conversation_delete_message)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            MessageHelper.deleteMessagesByType(context, 30, friendId);
                        }
                    }
                });
        dialog.show();
        return true;
    }
}
