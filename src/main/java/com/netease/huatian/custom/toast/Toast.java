/*
 * Wraps android.widget.Toast and chooses at each show between the system toast and AppToast. When
 * notifications are off and a current activity exists, AppToast draws the wrapped view in-app;
 * otherwise the system toast is shown. useAppToast records that choice so that cancel reaches the
 * same mechanism.
 */
package com.netease.huatian.custom.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;

import com.netease.huatian.base.AppGlobal;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;

import java.lang.reflect.Field;

/**
 * 仿系统toast机制的一个简单封装，如果关闭了通知则将显示转化为view，强制展示到最上面
 */
public class Toast {
    private android.widget.Toast wrappedToast;
    //是否需要使用自定义的toast，默认显示系统toast
    private boolean useAppToast = false;

    public Toast(Context context) {
        wrappedToast = new android.widget.Toast(context);
    }


    /**
     * Follows the choice made by the last show; before any show, it cancels the system toast.
     */
    public void cancel() {
        if(useAppToast)
            AppToast.cancel();
        else
            wrappedToast.cancel();
    }


    public void setDuration(int duration) {
        wrappedToast.setDuration(duration);
    }

    public void setView(View view) {
        wrappedToast.setView(view);
    }


    public void show() {
        useAppToast = false;

        // With notifications off but no current activity, it falls back to the system toast.
        if (!AppToast.areNotificationsEnabled(AppUtil.getApplication())) {
            Activity activity = AppGlobal.getCurrentActivity();
            if (activity != null) {
                useAppToast = true;
                AppToast.makeToast(activity, wrappedToast).show();
            }

        }

        if(!useAppToast){
            //7.1.1上把view的context换成SafeToastContext
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
                    && wrappedToast.getView() != null
                    && wrappedToast.getView().getContext() != null) {
                // On API 25 only, the view's context is replaced with a SafeToastContext built
                // from the old context and the wrapped toast.
                setViewContext(wrappedToast.getView(), new SafeToastContext(wrappedToast.getView().getContext(), wrappedToast));
            }

            wrappedToast.show();
        }
    }

    private static void setViewContext(@NonNull View view, @NonNull Context context) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) return;
        try {
            // Writes View's private mContext field; any reflection failure is logged and the view
            // keeps its context.
            Field contextField = View.class.getDeclaredField("mContext");
            contextField.setAccessible(true);
            contextField.set(view, context);
        } catch (Throwable e) {
            L.logThrowable(e);
        }
    }

}
