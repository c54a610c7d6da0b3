/*
 * Keeps one process-wide Weibo SDK handle. initWbApi creates it with the application context and
 * registers the app, and getWbApi returns it, building and registering it on first use if init has
 * not run. Both are synchronized on the class, so concurrent callers share a single handle.
 * isWbAppInstalled asks that handle whether the Weibo app is present.
 */
package com.netease.huatian.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

/**
 * 微博SDK的入口：应用启动时注册一次，登录页用它授权。
 */
public class WBApi {

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "";

    private static IWBAPI sWbApi;
    private static Context sContext;

    /**
     * Each call replaces the stored handle, so a repeated init creates and registers a new one.
     */
    public static synchronized void initWbApi(Context context) {
        // The application context is stored rather than the caller's, so the static field does not
        // keep an activity alive.
        sContext = context.getApplicationContext();
        sWbApi = WBAPIFactory.createWBAPI(sContext);
        sWbApi.registerApp(sContext, new AuthInfo(sContext, APP_KEY, REDIRECT_URL, SCOPE));
    }

    /**
     * Registers with the context of the first init; a call before any init registers with none.
     */
    public static synchronized IWBAPI getWbApi() {
        if (sWbApi == null) {
            sWbApi = WBAPIFactory.createWBAPI(sContext);
            sWbApi.registerApp(sContext, new AuthInfo(sContext, APP_KEY, REDIRECT_URL, SCOPE));
        }
        return sWbApi;
    }

    public static boolean isWbAppInstalled() {
        return getWbApi().isWBAppInstalled();
    }
}
