package com.netease.huatian.base.view;

import android.content.Context;
import android.view.View;

import com.netease.componentlib.router.Router;
import com.netease.huatian.actionbar.ActionBarHelper;

/**
 * Passes a click on to the wrapped listener unless the app's click interceptor takes it first, as
 * the action bar's clicks do; the interceptor then handles the click for the context.
 */
public class ActionClickListener implements View.OnClickListener {

    private final Context context;
    private final View.OnClickListener listener;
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
    public void onClick(View view) {
        ActionBarHelper.IClickInterceptor interceptor = Router.getService(ActionBarHelper.IClickInterceptor.class);
        if (interceptor != null && interceptor.shouldIntercept()) {
            interceptor.interceptClick(context);
            return;
        }
        if (listener != null) {
            listener.onClick(view);
        }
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
