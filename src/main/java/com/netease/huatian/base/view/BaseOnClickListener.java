package com.netease.huatian.base.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.netease.huatian.common.utils.view.ClickUtil;

/**
 * Passes a click on to the given listener, unless it comes right after another click or the
 * screen it belongs to is closing.
 */
public class BaseOnClickListener implements View.OnClickListener {

    private final Context context;
    private final View.OnClickListener listener;

    public BaseOnClickListener(Context context, View.OnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null || ClickUtil.isFastClick()) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        listener.onClick(v);
    }
}
