/*
 * Singleton front end for login and logout. init binds the Android context and cache, clears
 * stored state when the account changes, and starts an init request when no user id is cached.
 * login goes through doLogin, which runs an init request first when the cached id or id2 is
 * missing and then calls itself again; otherwise it sends an auto-login request carrying id, id2
 * and the credentials. All session data is read and cleared through the static URSCache, so init
 * must run before the other calls.
 */
package com.netease.urs.auth;

import android.content.Context;

import com.netease.urs.event.OnURSLoginListener;
import com.netease.urs.event.OnURSLogoutListener;
import com.netease.urs.event.OnURSRequestListener;
import com.netease.urs.request.AutoLoginRequest;
import com.netease.urs.request.BaseRequest;
import com.netease.urs.request.InitRequest;
import com.netease.urs.request.LoginRequest;
import com.netease.urs.request.LogoutRequest;
import com.netease.urs.util.ContextManager;
import com.netease.urs.util.StringHelper;
import com.netease.urs.util.URSCache;

import java.util.HashMap;
import java.util.Map;

public class URSAuth {

    private Context context = null;

    private static boolean debug = false;
    private URSCache cache = null;

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static URSAuth instance = new URSAuth();

    private URSAuth() {
    }

    public static URSAuth getInstance() {
        return instance;
    }


    private void doLogin(final HashMap params,
                         final boolean autoLogin, final OnURSLoginListener listener) {
        // Null params or an empty username or password raise an unchecked RuntimeException before
        // any request is made.
        if (params == null || StringHelper.isEmpty((CharSequence) params.get("username"))
                || StringHelper.isEmpty((CharSequence) params.get("password"))) {
            throw new RuntimeException("参数中必须含有username password");
        }


        // Both id and id2 must be cached; if either is missing, an init request runs first.
        String id = getUserId();
        if (StringHelper.isEmpty(id) || StringHelper.isEmpty(URSCache.get("id2"))) {
            // 如果本地没有id或id2, 先初始化再重新登录
            new InitRequest(URSCache.get(URSCache.KEY_ACCOUNT)
                    , URSCache.get(URSCache.KEY_PASSWORD)).execute(new OnURSRequestListener() {

                @Override
                public void onError(int msgcode, String msg, Exception ex) {
                    if (listener != null) {
                        listener.onError(msgcode, msg, ex);
                    }
                }

                @Override
                public void onSuccess(Map map) {
                    // After init succeeds, doLogin runs again with the same params and rechecks
                    // the cache; init errors go straight to the listener.
                    doLogin(params, autoLogin, listener);
                }
            });
        } else {
            // params is changed in place: id and needmainaccount are added before the request is
            // built.
            params.put("id", id);
            params.put("needmainaccount", "1");
            // login always passes true, so callers of this class always take the AutoLoginRequest
            // path with id2 attached.
            BaseRequest request = autoLogin ? new AutoLoginRequest(params)
                    : new LoginRequest(params);
            if (autoLogin) {
                ((AutoLoginRequest) request).setId2(URSCache.get("id2"));
            }
            request.execute(new OnURSRequestListener() {

                @Override
                public void onError(int msgcode, String msg, Exception ex) {
                    if (listener != null) {
                        listener.onError(msgcode, msg, ex);
                    }
                }

                @Override
                public void onSuccess(Map map) {
                    if (listener != null) {
                        listener.onSuccess(map);
                    }
                }
            });

        }

    }
    /**
     * Splits on "&" and then "=", with no decoding. For example, "a=1&b" gives {a="1", b=""},
     * "a=1=2" keeps only "1" for a, and a repeated key keeps its last value.
     */
    static HashMap parseQuery(String query) {
        HashMap params = new HashMap();
        if (!StringHelper.isEmpty((CharSequence) query)) {
            String[] p = query.split("&");
            for (int i = 0; i < p.length; i++) {
                String[] kv = p[i].split("=");
                params.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        return params;
    }

    /**
     * 初始化
     */
    public void init(Context context, String account, String pwd) {
        // Context and cache are set before any URSCache read below.
        this.context = context;
        this.cache = new URSCache(this.context);
        ContextManager.getInstance().init(context);
        // 如果不相等, 先清除之前用户的session 和login信息
        String lastAccount = URSCache.get(URSCache.KEY_ACCOUNT);
        URSCache.get(URSCache.KEY_PASSWORD);
        // A different account clears the session and login state and stores the new credentials.
        // The same account keeps everything, including the stored password.
        if (!lastAccount.equals(account)) {
            clearSession();
            clearLoginState();
            URSCache.put(URSCache.KEY_ACCOUNT, account);// 保存新的account
            URSCache.put(URSCache.KEY_PASSWORD, pwd);
        }

        if (!StringHelper.isEmpty((CharSequence) URSCache.getUserId())) {
            return;
        }
        // 本地没有id时先初始化
        new InitRequest(account, pwd).execute(new OnURSRequestListener() {

            @Override
            public void onError(int msgcode, String msg, Exception ex) {
            }

            @Override
            public void onSuccess(Map map) {
            }
        });

    }

    public void logout(final OnURSLogoutListener listener) {
        String token = getToken();
        String id = getUserId();
        // Without a token or user id, returns without calling the listener.
        if (StringHelper.isEmpty((CharSequence) token)
                || StringHelper.isEmpty((CharSequence) id)) {
            return;
        }

        LogoutRequest request = new LogoutRequest(token, id);

        request.execute(new OnURSRequestListener() {

            @Override
            public void onError(int msgcode, String msg, Exception ex) {
                if (listener != null) {
                    listener.onError(msgcode, msg, ex);
                }
            }

            @Override
            public void onSuccess(Map map) {
                // The response map is not passed on, and this class does not clear the cached
                // session on success.
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });

    }

    public void login(String account, String password,
                      final OnURSLoginListener listener) {
        HashMap params = new HashMap();
        params.put("username", account);
        params.put("password", password);
        doLogin(params, true, listener);
    }

    public String getUserId() {
        return URSCache.getUserId();
    }

    public String getToken() {
        return URSCache.getToken();
    }

    public void clearSession() {
        URSCache.clearSession();
    }

    public void clearLoginState() {
        URSCache.clearLoginState();
    }
}
