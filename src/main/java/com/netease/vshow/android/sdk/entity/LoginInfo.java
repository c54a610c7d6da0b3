/*
 * Keeps the signed-in user's credentials (user id, old and new tokens, random value, timestamp,
 * third-party login flag and URS token) in static fields that are mirrored into a
 * PreferenceHelper. init must run first, because it loads every value from preferences. Each
 * setter writes to the helper before updating its static copy, so a setter called before init
 * fails on the null helper. isLogin checks the cached copies, destroyToken posts the current
 * credentials to the server, and clear blanks every value and removes WebView cookies.
 */
package com.netease.vshow.android.sdk.entity;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.RequestParams;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.PreferenceHelper;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginInfo {
    private static PreferenceHelper sp;
    private static String userId;
    private static String token;
    private static String newToken;
    private static String random;
    private static String timestamp;// 时间戳
    /**
     * Holds "0" only until init runs; init replaces it with the stored value, or with an empty
     * string when none was saved.
     */
    private static String thirdlogin = "0";
    private static String ursToken;//用户验证

    public static void init(PreferenceHelper sp) {
        LoginInfo.sp = sp;
        userId = sp.getString(USER_ID, "");
        token = sp.getString("token", "");
        newToken = sp.getString("newToken", "");
        random = sp.getString(RANDOM, "");
        thirdlogin = sp.getString("thirdlogin", "");
        timestamp = sp.getString("timestamp", "");
        ursToken = sp.getString("ursToken", "");
    }


    /**
     * Builds the request parameters synchronously from the current static values, so calling clear
     * right after this method does not change what is sent. The server receives newToken under the
     * key "token", not the older token field. The URS token is logged only as empty or present.
     */
    public static void destroyToken() {
        final RequestParams params = new RequestParams();
        params.put("token", LoginInfo.getNewToken());
        params.put("timestamp", LoginInfo.getTimestamp());
        params.put("random", LoginInfo.getRandom());
        params.put("userId", LoginInfo.getUserId());
        params.put("urs_token", LoginInfo.getUrsToken());
        LogUtils.log("LoginInfo", "UrsToken: " + (TextUtils.isEmpty(LoginInfo.getUrsToken()) ? "empty" : "present"));
        HttpClient.post(AppConfig.DESTROY_TOKEN_URL, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(String url, int statusCode, Header[] headers, JSONObject response) {
                LogUtils.log("LoginInfo", "退出登录：url: " + url);
                LogUtils.log("LoginInfo", "退出登录：statusCode: " + statusCode);
                LogUtils.log("LoginInfo", "退出登录：response: " + response);
            }

            @Override
            public void onFailure(String url, int statusCode, Header[] headers, Throwable throwable, String errorResponse) {
            }
        });
    }

    /**
     * Each setter saves an empty string, so after clear isLogin returns false and a later init
     * loads empty values. clear does not call destroyToken; invalidating the session on the server
     * is a separate call.
     */
    public static void clear(Context context) {
        setNewToken("");
        setRandom("");
        setTimestamp("");
        setToken("");
        setUserId("");
        setThirdlogin("");
        setUrsToken("");
        clearCookies(context);
    }

    public static String getUrsToken()
    {
    	return ursToken;
    }
    public static void setUrsToken(String ursToken)
    {
    	sp.putString("ursToken", ursToken);
    	LoginInfo.ursToken = ursToken;
    }
    public static String getThirdlogin() {
        return thirdlogin;
    }

    public static void setThirdlogin(String thirdlogin) {
        sp.putString("thirdlogin", thirdlogin);
        LoginInfo.thirdlogin = thirdlogin;
    }

    // 用户id和用户访问新版接口的token
    public static final String USER_ID = "userId";
    public static final String ENCRYPT_TOKEN = "encryptToken";

    // 用户访问新版接口的新增参数
    public static final String RANDOM = "random";
    public static final String TIMESTAMP = "timeStamp";


    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        sp.putString(USER_ID, userId);
        LoginInfo.userId = userId;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        sp.putString("token", token);
        LoginInfo.token = token;
    }

    public static String getNewToken() {
        return newToken;
    }

    public static void setNewToken(String newToken) {
        sp.putString("newToken", newToken);
        LoginInfo.newToken = newToken;
    }

    public static String getRandom() {
        return random;
    }

    public static void setRandom(String random) {
        sp.putString(RANDOM, random);
        LoginInfo.random = random;
    }

    public static String getTimestamp() {
        return timestamp;
    }

    public static void setTimestamp(String timestamp) {
        sp.putString("timestamp", timestamp);
        LoginInfo.timestamp = timestamp;
    }

    /**
     * True only when userId, token, newToken, random and timestamp are all non-empty; thirdlogin
     * and ursToken are not checked, and null counts as empty.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(newToken)
                && !TextUtils.isEmpty(random) && !TextUtils.isEmpty(timestamp);
    }

    /**
     * Creates the CookieSyncManager instance before using CookieManager, then removes every cookie
     * in the app's WebView cookie store, not just the login cookies.
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
}
