/*
 * Signs the user out. doLogout ends the URS SDK and OAuth sessions. An AsyncTask then makes a
 * push-device call off the main thread, and afterwards clears QQ and account data, the tracker
 * session and notifications before notifying the caller.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.module.setting.SettingDataApi;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.module.sso.thridparty.QQLogin;
import com.netease.huatian.module.sso.thridparty.SnsManager;
import com.netease.loginapi.URSdk;
import com.netease.oauth.URSOauth;

public class AccountUtils {
    public interface ILogoutFinishedCallback{
        void onLogoutFinished();
    }

    public static void logout(ILogoutFinishedCallback callback){
        doLogout(callback);
    }

    public static void doLogout(ILogoutFinishedCallback callback){
        // A failure of the SDK logout is logged and swallowed, so the local cleanup below still
        // runs.
        try {
            URSdk.customize(SSOUtils.getProductName(), null).build().requestLogout();
        }catch (Exception e){
            L.logException(e);
        }
        if(URSOauth.obtain(SSOUtils.getProductName()) != null){
            URSOauth.obtain(SSOUtils.getProductName()).logout();
        }
        // The task is given the application context, not the caller's.
        new CancelPushTask(AppUtil.getApplication(),callback).execute();
    }

    private static final class CancelPushTask extends AsyncTask<Void, Void, Boolean> {

        private Context context;
        private ILogoutFinishedCallback callback;

        private CancelPushTask(Context context,ILogoutFinishedCallback callback) {
            this.context = context;this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The Boolean result reaches onPostExecute, but the cleanup there runs whatever its
            // value.
            return SettingDataApi.registerPushDevice(context);
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            // QQ logout and clearing run only when a QQ open id is stored.
            if (!TextUtils.isEmpty(SnsManager.getQqOpenId(AppUtil.getApplication()))) {
                QQLogin.logout(AppUtil.getApplication());
                Utils.clearQqInfo();
            }
            Utils.clearAccountInfo(AppUtil.getApplication());
            L.debug(this, "logout");
            PrefHelper.putLong2("weibo_expires_in", 0L);
            AnchorUtil.flushTracker();
            Notifier.clearPushCounters();
            Notifier.cancelAllNotifications();
            // The callback is optional and fires last, on the main thread, after every local
            // cleanup step.
            if(callback != null){
                callback.onLogoutFinished();
            }
        }
    }
}
