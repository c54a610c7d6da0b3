package com.netease.huatian.base.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Wraps a click listener: a click is passed on unless it comes within 500 ms of the last one
 * passed on, or the screen that holds the view is already finishing.
 */
public class ActionClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;

    private final Context context;
    private final View.OnClickListener listener;
    private long lastClickTime;

    public ActionClickListener(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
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
        listener.onClick(v);
    }
}
