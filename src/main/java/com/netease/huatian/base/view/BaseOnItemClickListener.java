package com.netease.huatian.base.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

/**
 * Wraps an item click listener: a click is passed on unless it comes within 500 ms of the last
 * one passed on, or the screen that holds the list is already finishing.
 */
public class BaseOnItemClickListener implements AdapterView.OnItemClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;

    private final Context context;
    private final AdapterView.OnItemClickListener listener;
    private long lastClickTime;

    public BaseOnItemClickListener(Context context, AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        listener.onItemClick(parent, view, position, id);
    }
}
