/*
 * Draws a toast's view directly into the activity's WindowManager in place of the system toast.
 * Each AppToast takes the view and the duration from an android.widget.Toast. A static
 * currentToast and a main-looper Handler let showing a new toast remove the previous view and
 * clear every pending callback, then schedule its own removal after 2 or 3.5 seconds. show and
 * cancel post to the handler when called off the main thread. areNotificationsEnabled is the check
 * callers use to pick this path.
 */
package com.netease.huatian.custom.toast;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.common.log.L;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 能在系统关闭通知的情况下，通过WindowManager在app内弹出定制toast
 * 使用者的toast对象实际上是一个壳子，底层绘制相关的由AppToast对象来进行
 */

public class AppToast {

    /**
     * The toast whose view is currently attached, or null; it is shared by all instances, so a new
     * show replaces the old one.
     */
    private static AppToast currentToast;
    /**
     * Bound to the main looper, so scheduled dismissals and posted show or cancel calls all run on
     * the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    //通知是否打开了，打开时弹出系统toast，否则弹出app内toast
    private static Boolean notificationsEnabled = null;


    private WindowManager windowManager;
    private View toastView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * How long the view stays attached: 2000 ms for LENGTH_SHORT and 3500 ms for any other
     * duration value.
     */
    private Long durationMillis;


    private AppToast(Activity activity, android.widget.Toast toast) {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int duration = toast.getDuration();
        if(duration == android.widget.Toast.LENGTH_SHORT)
            //short 2秒，long 3.5秒
            durationMillis = 2000L;
        else
            durationMillis = 3500L;

        toastView = toast.getView();
        //这里面存的是window或者说弹出窗口的属性，还有title属性，window之间重叠的方式等等就要看level参数和flag参数了.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = -1;

        layoutParams.setTitle("Toast");

        // FLAG_NOT_FOCUSABLE ：不需要获取焦点,
        // FLAG_NOT_TOUCHABLE ：不接收触摸事件
        // FLAG_KEEP_SCREEN_ON：保持屏幕常亮
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Offset of 200 pixels up from the bottom edge, since gravity is BOTTOM.
        layoutParams.y = 200;


        // Above API 23 the window uses TYPE_APPLICATION; API 23 and below use TYPE_TOAST.
        if (Build.VERSION.SDK_INT > 23) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
    }

    private void dismiss() {
        try {
            // Removal throws if the view is not attached, for example when adding it failed; the
            // failure is only logged.
            windowManager.removeViewImmediate(toastView);
        } catch (Exception e) {
            L.logThrowable(e);
        }

        toastView = null;
        // Clears the shared slot only if it still points here, so a late dismissal of an old toast
        // never clears a newer one.
        if (currentToast == this) {
            currentToast = null;
        }
    }

    public static boolean areNotificationsEnabled(Context context) {
        // Recomputed on every call; the cached field is simply overwritten each time.
        notificationsEnabled = checkNotificationEnabledInternal(context);

        return notificationsEnabled;
    }

    /**
     * 检查应用的通知是否打开，检查失败时按打开处理
     */
    private static boolean checkNotificationEnabledInternal(Context context) {
        // API 24 and up ask NotificationManager directly; API 19 to 23 read the
        // OP_POST_NOTIFICATION op code and call checkOpNoThrow reflectively, counting only
        // MODE_ALLOWED as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager service1 = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            return service1.areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final String CHECK_OP_NO_THROW = "checkOpNoThrow";
            final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

            AppOpsManager my_appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo my_appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = my_appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

                int value = (Integer) opPostNotificationValue.get(Integer.class);

                return ((Integer) SensitiveWrapper.invokeSensitive(
                        checkOpNoThrowMethod,
                        my_appOps,
                        new Object[]{value, uid, pkg},
                        "com/netease/huatian/custom/toast/AppToast.class:isNotificationEnabledInternal:(Landroid/content/Context;)Z"
                ))== AppOpsManager.MODE_ALLOWED;
            } catch (ClassNotFoundException e) {
            } catch (NoSuchMethodException e) {
            } catch (NoSuchFieldException e) {
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            } catch (RuntimeException e) {
            }
        }
        // Below API 19, or when any reflective step throws, notifications count as enabled.
        return true;
    }

    public static AppToast makeToast(Activity activity, android.widget.Toast toast) {
        L.debug("test", "AppToast.makeTest() invoke, activity name : " + activity.getClass().getSimpleName());
        return new AppToast(activity, toast);
    }


    private void showInternal() {
        // The previous toast's view is removed first, so two toasts are not stacked.
        if (currentToast != null) {
            currentToast.dismiss();
        }
        currentToast = this;

        //清除之前所有的回掉，只起效最后一次
        handler.removeCallbacksAndMessages(null);
        // Clearing every callback drops the old dismissal timer, and also any show or cancel calls
        // still queued on the handler.
        try {
            windowManager.addView(toastView, layoutParams);
            // If addView throws, no timer is posted, but currentToast already points at this
            // instance.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, durationMillis);
        } catch (Exception e) {
            L.logThrowable(e);
        }
    }

    public static void cancel() {
        // Off the main thread the cancel is posted, so it runs after any show that is already
        // queued.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cancelInternal();
                }
            });
        } else {
            cancelInternal();
        }
    }

    private static void cancelInternal() {
        if (currentToast != null) {
            handler.removeCallbacksAndMessages(null);
            currentToast.dismiss();
            currentToast = null;
        }
    }


    public void show() {
        // View and window operations belong on the main thread, so other threads post the show.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showInternal();
                }
            });
        } else {
            showInternal();
        }

    }
}
