/*
 * Runs third-party sign-in through WeChat, QQ, Huawei and Weibo and reports each step to two
 * statistics channels. WeChat authorises through URS OAuth and then exchanges the token with a
 * Retrofit call; QQ, Huawei and Weibo each pass an account id to requestOauth, which records the
 * login type and exchanges the id in a background task. Results and error texts go to the
 * LoginCallback given through setLoginCallback, and the numeric login type recorded on the way is
 * later passed to fetchSnsInfo. release cancels the background tasks and the WeChat request.
 */
package com.netease.huatian.module.sso.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.hwid.handler.SignInHandler;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.base.mvp.BaseModel;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.jsonbean.JSONWeiboLogin;
import com.netease.huatian.jsonbean.SSOElkBean;
import com.netease.huatian.module.profile.info.GlobalLoginInfo;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.LoginContract;
import com.netease.huatian.module.sso.thridparty.HuaWeiUserInfo;
import com.netease.huatian.module.sso.thridparty.QQLogin;
import com.netease.huatian.module.sso.thridparty.SnsManager;
import com.netease.huatian.module.welcome.WelcomeDataApi;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.utils.Utils;
import com.netease.loginapi.expose.OauthToken;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.oauth.URSOauth;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.tencent.WechatAccessToken;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginModel extends BaseModel implements LoginContract.Model {
    /**
     * Read once in the constructor and used as the fallback error text for QQ and Huawei failures
     * and unreadable QQ responses.
     */
    private final String loginFailedMessage;
    /**
     * Used for strings, statistics and the background tasks; WeChat login goes ahead only when it
     * is an Activity.
     */
    private Context context;
    private RequestWeiboUrlTask requestWeiboUrlTask;
    private RequestOauthTask requestOauthTask;
    private SnsTask snsTask;
    private LoginCallback loginCallback;
    /**
     * Stays -1 until recordLoginType sets 2 for qzone, 1 for weibo or 3 for huawei; a WeChat login
     * leaves it as it was. fetchSnsInfo hands the current value to SnsTask.
     */
    private int loginType = -1;
    /**
     * Receives the URS result for WeChat authorisation; onError and the success branch call
     * loginCallback without a null check, so it must already be set.
     */
    private URSAPICallback urscallback = new URSAPICallback() {
        @Override
        public void onError(URSAPI api, int type, int code, String rspStr, Object obj, Object tag) {
            L.error("LoginModel", "LoginModel->onError with: api = [" + api + "], errorType = [" + type + "], code = [" + code + "], errorDescription = [" + obj + "], tag = [" + tag + "]");
            // Shows the error object's text when there is one, otherwise a fixed failure text;
            // only a WeChat error also reports wx_fail.
            loginCallback.onError(obj != null?String.valueOf(obj): "登录失败");
            switch (api) {
                case AUTH_WX:
                    sendWeixinStatistic(false, "wx_success", "wx_fail");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSuccess(URSAPI api, Object obj, Object tag) {
            L.info("LoginModel", "LoginModel->onSuccess with: ursapi = [" + api + "], response = [" + obj + "], tag = [" + tag + "]");
            // Only AUTH_WX is handled; a success from any other API is logged and ignored.
            switch (api) {
                case AUTH_WX:
                    if (obj instanceof OauthToken) {
                        sendWeixinStatistic(true, "wx_success", "wx_fail");
                        OauthToken oauthToken = (OauthToken) obj;

                        String access_token = oauthToken.getToken();
                        // openId and unionId become empty strings when the token carries no WeChat
                        // object.
                        WechatAccessToken wechatToken = (WechatAccessToken) oauthToken.getOauthTokenObject();
                        // The value sent in the user id slot is the app id from SSOUtils.
                        String user_id = SSOUtils.getInstance().getAppId();
                        String open_id = wechatToken == null ? "" : wechatToken.openId;
                        String unionId = wechatToken == null ? "" : wechatToken.unionId;

                        L.info("LoginModel", "deviceId: " + user_id + " openId: " + open_id +
                                " unionId: " + unionId);

                        // Cancels a request still in flight from an earlier attempt, so only this
                        // one can reach the callback.
                        disposeRequest();

                        // Clears the cached avatar url and records the type, the same preparation
                        // requestOauth does for the other providers.
                        PrefHelper.remove2("sns_avatar_url");
                        recordLoginType("wx");
                        // Runs on an IO thread and delivers on the main thread; the stored
                        // disposable lets release or the next WeChat login cancel it. Network
                        // errors reach onError as text from L.getErrorMessage.
                        disposable = HTRetrofitApi.getService().loginWithWeixin(user_id, open_id, access_token,unionId)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<SSOBean>() {
                                       @Override
                                       public void accept(SSOBean bean) throws Exception {
                                           loginCallback.onCheckTokenResult(bean);
                                       }
                                   }, new Consumer<Throwable>() {
                                       @Override
                                       public void accept(Throwable t) throws Exception {
                                           loginCallback.onError(L.getErrorMessage(t));
                                       }
                                   }
                                );
                    } else {
                        // A success that is not an OauthToken is treated as a WeChat failure and
                        // no request is sent.
                        AssertUtils.checkWithMessage(false, "response is not OauthToken");
                        sendWeixinStatistic(false, "wx_success", "wx_fail");
                    }
                    break;
            }
        }
    };
    private Disposable disposable;

    /**
     * Does nothing when no request was started or it already finished or was cancelled.
     */
    private void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Converts the map to JSON and parses it as clazz, so map keys must match field names; a null
     * map gives null and parse errors propagate to the caller.
     */
    private static Object toBean(final Map<String, Object> map,Class<?> clazz) throws Exception{
        if(map==null){
            return null;
        }
        return GsonUtil.fromJson(GsonUtil.toJsonOrEmpty(map), clazz);
    }

    /**
     * Reports one event with the sso label, tagging it with the provider name and a step tag.
     */
    private void sendStatistic(String category, String loginType, String extra) {
        SendStatistic.reportEvent(category, "sso", new SSOElkBean().setLoginType(loginType).setExtra(extra));
    }

    /**
     * Handles QQ results relayed through onActivityResult.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onCancel() {
            // Cancelling reports qq_fail only here, while onError reports it to both channels.
            SimpleStatics.reportEventTag(context, "register", "qq_fail");
            String acceptPhoneStrings = context
                    .getString(R.string.cancel_login);
            loginCallback.onError(acceptPhoneStrings);
        }

        @Override
        public void onComplete(Object response) {
            try {
                // The response must be a JSONObject with an openid; a wrong type or missing key
                // falls to the catch and shows the generic failure.
                JSONObject jsonObject = (JSONObject) response;
                SnsManager.saveQqLoginInfo(jsonObject, 2);
                String openId = jsonObject.getString("openid");
                requestOauth(openId, "qzone", "");
                // qq_success is reported only after the server request has started.
                SimpleStatics.reportEventTag(context, "register", "qq_success");
            } catch (Exception e) {
                L.logException(e);
                loginCallback.onError(loginFailedMessage);
            }
        }

        @Override
        public void onError(UiError error) {
            sendStatistic("register", "qq", "qq_fail");
            SimpleStatics.reportEventTag(context, "register", "qq_fail");
            loginCallback.onError(loginFailedMessage);
        }

        @Override
        public void onWarning(int code) {

        }
    };

    /**
     * A cancelled AsyncTask does not run onPostExecute, so its callback is not invoked; a task
     * that has already finished is unaffected.
     */
    @Override
    public void release() {
        super.release();

        if (requestWeiboUrlTask != null) {
            requestWeiboUrlTask.cancel(true);
        }

        if (requestOauthTask != null) {
            requestOauthTask.cancel(true);
        }
        if (snsTask != null) {
            snsTask.cancel(true);
        }
        disposeRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Tencent parses the result and calls qqListener; the QQ flow only finishes if the host
        // forwards its activity result here.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    @Override
    public void loginWithWeixin() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",
                false);
        // Checks that WeChat is installed before any statistics or authorisation.
        boolean isInstall = iwxapi.isWXAppInstalled();
        if (!isInstall) {
            String acceptPhoneStrings = context
                    .getString(R.string.wx_install);
            loginCallback.onError(acceptPhoneStrings);
            return;
        }
        // Authorisation needs an Activity; with any other context only the assertion runs and the
        // callback gets no result.
        if (context instanceof Activity) {
            sendStatistic("register", "weixin", "weixin");
            SimpleStatics.reportEventTag(context, "register", "weixin");

            // SSOUtils is initialised before its product name is read.
            SSOUtils.init();
            URSOauth.obtain(SSOUtils.getProductName())
                    .authorize((Activity) context, AuthConfig.AuthChannel.WEIXIN, urscallback);
        } else {
            AssertUtils.checkWithMessage(false, "context should be activity");
        }
    }

    @Override
    public void loginWithQq(Activity activity) {
        // Installation is checked with the passed activity, while texts and statistics use the
        // stored context.
        boolean isInstall = QQLogin.isQQInstalled(activity);
        if (!isInstall) {
            String acceptPhoneStrings = context
                    .getString(R.string.install_qq);
            loginCallback.onError(acceptPhoneStrings);
            return;
        }
        sendStatistic("register", "qq", "qq");
        SimpleStatics.reportEventTag(context, "register", "qq");
        QQLogin.login(activity, qqListener);
    }

    @Override
    public void loginWithHuawei() {
        // Without a network, the Huawei sign-in is not started and a network error text is shown.
        if (NetworkUtils.isNetworkAvailable()) {

            sendStatistic("register", "huawei", "huawei");

            HMSAgent.Hwid.signIn(true, new SignInHandler() {
                @Override
                public void onResult(int retCode, SignInHuaweiId info) {
                    // Success needs return code 0 and a non-null account; any other outcome shows
                    // the generic failure.
                    if (retCode == 0 && info != null) {
                        HuaWeiUserInfo.getInstance().clear();
                        // The display name is stored as the user id and the photo URL as the
                        // token, while the open id is what goes to the server.
                        HuaWeiUserInfo.getInstance().setUserId(info.getDisplayName());
                        HuaWeiUserInfo.getInstance().setToken(info.getPhotoUrl());
                        PrefHelper.putBoolean3("is_huawei_login", true);
                        requestOauth(info.getOpenId(),"huawei","");
                        sendStatistic("register", "huawei", "huawei_success");
                    } else {
                        loginCallback.onError(loginFailedMessage);
                    }
                }
            });
        } else {
            String acceptPhoneStrings = context
                    .getString(R.string.network_err);
            loginCallback.onError(acceptPhoneStrings);
        }
    }

    /**
     * Each call replaces requestOauthTask, so release cancels only the latest task; pkey is passed
     * to the server as the extra value and is empty for every caller here.
     */
    private void requestOauth(String userId,String type,String pkey) {
        PrefHelper.remove2("sns_avatar_url");
        recordLoginType(type);
        requestOauthTask = new RequestOauthTask(context, loginCallback, userId, type,pkey);
        requestOauthTask.execute();
    }

    @Override
    public void loginWithWeibo(BaseFragment fragment, String uid) {
        // An empty uid is treated as a cancelled login.
        if (!TextUtils.isEmpty(uid)) {
            requestOauth(uid, "weibo", "");
            SimpleStatics.reportEventTag(context, "register", "weibo_success");
            sendStatistic("register", "weibo", "weibo_success");
        } else {
            String acceptPhoneStrings = context
                    .getString(R.string.cancel_login);
            loginCallback.onError(acceptPhoneStrings);
            SimpleStatics.reportEventTag(context, "register", "weibo_fail");
        }
    }

    /**
     * Maps the provider type to GlobalLoginInfo's login type and, for all but wx, to the numeric
     * loginType; an empty or unknown type changes nothing.
     */
    private void recordLoginType(final String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if ("wx".equals(type)) {
            GlobalLoginInfo.getInstance().getLoginInfo().setLoginType(GlobalLoginInfo.LoginType.WEIXIN);
        } else if ("qzone".equals(type)) {
            loginType = 2;
            GlobalLoginInfo.getInstance().getLoginInfo().setLoginType(GlobalLoginInfo.LoginType.QQ);
        } else if ("weibo".equals(type)) {
            loginType = 1;
            GlobalLoginInfo.getInstance().getLoginInfo().setLoginType(GlobalLoginInfo.LoginType.WEIBO);
        } else if ("huawei".equals(type)) {
            loginType = 3;
            GlobalLoginInfo.getInstance().getLoginInfo().setLoginType(GlobalLoginInfo.LoginType.HUAWEI);
        }
    }

    @Override
    public void sendJoinLoginStatistic(final boolean isSuccess) {
        // Join login is reported under the weixin provider with its own success and failure tags.
        sendWeixinStatistic(isSuccess, "join_login_success", "join_login_fail");
    }

    /**
     * Reports the success or the failure tag to both statistics channels.
     */
    private void sendWeixinStatistic(final boolean isSuccess, final String levelTwoEid, final String levelTwoFailedEid) {
        if (isSuccess) {
            sendStatistic("register", "weixin", levelTwoEid);
            SimpleStatics.reportEventTag(context, "register", levelTwoEid);
        } else {
            sendStatistic("register", "weixin", levelTwoFailedEid);
            SimpleStatics.reportEventTag(context, "register", levelTwoFailedEid);
        }
    }

    @Override
    public boolean isNewUser() {
        // New only when no user id is stored and the new_user flag is unset or true.
        return !Utils.hasUserId(context) && PrefHelper.getBoolean2("new_user", true);
    }

    @Override
    public void fetchSnsInfo(SnsCallback callback) {
        // loginType is whatever the last recordLoginType call on this model set, or -1.
        snsTask = new SnsTask(context, callback, loginType);
        snsTask.execute();
    }

    @Override
    public void requestWeiboUrl(WeiboUrlCallback callback) {
        // The task posts its result, possibly null, to the callback on the main thread.
        requestWeiboUrlTask = new RequestWeiboUrlTask(context, callback);
        requestWeiboUrlTask.execute();
        sendStatistic("register", "weibo", "weibo");
        SimpleStatics.reportEventTag(context, "register", "weibo");
    }

    @Override
    public void setLoginCallback(LoginCallback callback) {
        // Must run before any login method, since the result paths call this callback without null
        // checks.
        loginCallback = callback;
    }

    public LoginModel(Context context) {
        this.context = context;
        loginFailedMessage = context.getString(R.string.login_failed);
        // Each model reports the start tag once when it is created.
        SimpleStatics.reportEventTag(context, "register", "start");
    }

    /**
     * Holds the context weakly but the callback strongly. A collected context or a parse failure
     * delivers null to onCheckTokenResult.
     */
    private static class RequestOauthTask extends AsyncTask<Void, Void, SSOBean> {
        WeakReference<Context> contextRef;
        LoginCallback callback;
        String id;
        String loginType;
        String extra;

        public RequestOauthTask(Context context, LoginCallback callback, String id, String loginType,String extra) {
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
            this.id = id;
            this.loginType = loginType;
            this.extra = extra;
        }

        @Override
        protected SSOBean doInBackground(Void... params) {
            if (contextRef.get() != null) {
                // Runs the server exchange on the background thread; a null map also yields null.
                HashMap<String, Object> map =  WelcomeDataApi.thirdPartyLogin(contextRef.get(), id, loginType,extra);
                try {
                        return (SSOBean)toBean(map,SSOBean.class);
                } catch (Exception e) {
                    L.logException(e);
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(SSOBean result) {
            super.onPostExecute(result);
            // Runs on the main thread; the callback must handle null.
            callback.onCheckTokenResult(result);
        }
    }

    /**
     * Saves provider profile info for the given login type off the main thread, then calls
     * onComplete even when the context was collected and nothing was saved.
     */
    private static class SnsTask extends AsyncTask<Void, Void, Void> {
        WeakReference<Context> contextRef;
        SnsCallback callback;
        int loginType = -1;

        public SnsTask(Context context, SnsCallback callback, int loginType) {
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
            this.loginType = loginType;
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (contextRef.get() != null) {
                WelcomeDataApi.saveSnsInfo(contextRef.get(), loginType);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            super.onPostExecute(nothing);
            callback.onComplete();
        }
    }

    /**
     * Fetches Weibo sign-in info off the main thread and passes it, or null, to the callback.
     */
    private static class RequestWeiboUrlTask extends AsyncTask<Void, Void, JSONWeiboLogin> {
        WeakReference<Context> contextRef;
        WeiboUrlCallback callback;

        public RequestWeiboUrlTask(Context context, WeiboUrlCallback callback) {
            this.contextRef = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        protected JSONWeiboLogin doInBackground(Void... params) {
            if (contextRef.get() != null) {
                HashMap<String, Object> map = WelcomeDataApi.getWeiboLoginInfo(contextRef.get());
                if(map!=null){
                    // Yields null when the context is gone, the map is null, or the JSONWeiboLogin
                    // entry is missing or of another type.
                    Object info = map.get("JSONWeiboLogin");
                    if(info!=null && info instanceof JSONWeiboLogin){
                        return (JSONWeiboLogin)info;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONWeiboLogin url) {
            super.onPostExecute(url);
            callback.onResult(url);
        }
    }
}
