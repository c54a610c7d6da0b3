package com.netease.huatian.module.conversation;

import android.view.View;

/**
 * Long press on a plain tip row: consumed without any action, so the list's own long-press menu
 * does not open for tips.
 */
class TipsLongClickListener implements View.OnLongClickListener {
    final MessageCursorAdapter adapter;

    TipsLongClickListener(MessageCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
