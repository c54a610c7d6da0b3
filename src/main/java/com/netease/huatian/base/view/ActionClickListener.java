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
    }
}
