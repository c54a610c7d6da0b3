package com.netease.huatian.module.sso.thridparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Sign-in with QQ, which goes through the QQ app; its answer comes back to the activity's
 * onActivityResult under Tencent.REQUEST_LOGIN.
 */
public class QQLogin {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the QQ app's sign-in; without the QQ app the sign-in counts as cancelled.
     */
    public static void login(Activity activity, IUiListener listener) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        if (intent == null) {
            listener.onCancel();
            return;
        }
        activity.startActivityForResult(intent, Tencent.REQUEST_LOGIN);
    }

    /**
     * Forgets the QQ sign-in kept by SnsManager.
     */
    public static void logout(Context context) {
        SnsManager.clearQqLoginInfo(context);
    }
}
