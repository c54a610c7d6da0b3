package com.netease.huatian.base.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * Wraps an item long-click listener: a long click is passed on unless the screen that holds the
 * list is already finishing, in which case it is not consumed.
 */
public class BaseOnItemLongClickLisener implements AdapterView.OnItemLongClickListener {

    private final Context context;
    private final AdapterView.OnItemLongClickListener listener;

    public BaseOnItemLongClickLisener(Context context, AdapterView.OnItemLongClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener == null) {
            return false;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return false;
        }
        return listener.onItemLongClick(parent, view, position, id);
    }
}
