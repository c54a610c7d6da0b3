/*
 * Base class for chat item views: it keeps the Context given at construction and a log tag taken
 * from the runtime class name, and subclasses fill a holder from a cursor row in bindViewHolder.
 */
package com.netease.huatian.module.conversation.core;

import android.content.Context;
import android.database.Cursor;

import com.netease.huatian.module.conversation.core.MsgViewHolder.BaseViewHolder;

public abstract class BaseItemView {
    protected final String tag = getClass().getName();
    private final Context context;

    public BaseItemView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract void bindViewHolder(BaseViewHolder holder, Cursor cursor);

}
