// Stand-in for the NetEase URS login SDK (com.netease.loginapi): the account requests. No URS
// service is reachable here, so each request is answered on this machine, on the main thread, the
// way the service answers a well-formed request: init, log-in and log-out succeed when their
// arguments are present (an empty mobile, code or password is a business error); an SMS code is
// made per number and written to the log (no text message leaves this machine), and only that code
// verifies the number (another is error 413); a web ticket
// comes back for the page asked for, and a third-party token exchange fails without a token.
package com.netease.loginapi.expose;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.loginapi.util.Trace;

import java.util.UUID;

public class URSAPIInterface {
    public static final int ERROR_EMPTY_ARGUMENT = 412;
    public static final int ERROR_WRONG_CODE = 413;
    public static final int ERROR_NO_TOKEN = 420;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String product;
    private final URSAPICallback callback;
    private final Progress progress;

    URSAPIInterface(String product, URSAPICallback callback, Progress progress) {
        this.product = product;
        this.callback = callback;
        this.progress = progress;
    }

    public void requestInitMobApp() {
        com.netease.loginapi.ProductRegistry.get(product).markInitialized();
        succeed(URSAPI.INIT_MOB_APP, null, null);
    }

    public void requestURSLogin(String account, String password, Object tag) {
        requestURSLogin(account, password, null, tag);
    }

    public void requestURSLogin(String account, String password, LoginOptions options, Object tag) {
        URSAPI api = options != null && options.accountType == LoginOptions.AccountType.MOBILE ? URSAPI.MOBILE_LOGIN : URSAPI.URS_LOGIN;
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            fail(api, ERROR_EMPTY_ARGUMENT, "account or password is empty", tag);
        } else {
            String token = newToken(account);
            com.netease.loginapi.ProductRegistry.get(product).setToken(token);
            succeed(api, token, tag);
        }
    }

    public void aquireSmsCode(String mobile, Object tag) {
        if (TextUtils.isEmpty(mobile)) {
            fail(URSAPI.AQUIRE_SMS_CODE, ERROR_EMPTY_ARGUMENT, "mobile is empty", tag);
        } else {
            String code = com.netease.loginapi.ProductRegistry.get(product).newSmsCode(mobile);
            System.out.println("[stub-urs] sms code for " + mobile + ": " + code);
            succeed(URSAPI.AQUIRE_SMS_CODE, null, tag);
        }
    }

    public void vertifySmsCode(String mobile, String code, Object tag) {
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            fail(URSAPI.VERTIFY_SMS_CODE, ERROR_EMPTY_ARGUMENT, "mobile or code is empty", tag);
        } else if (!code.equals(com.netease.loginapi.ProductRegistry.get(product).smsCode(mobile))) {
            fail(URSAPI.VERTIFY_SMS_CODE, ERROR_WRONG_CODE, "wrong sms code", tag);
        } else {
            String token = newToken(mobile);
            com.netease.loginapi.ProductRegistry.get(product).setToken(token);
            succeed(URSAPI.VERTIFY_SMS_CODE, token, tag);
        }
    }

    public void aquireWebTicket(String url, String failUrl, String domain) {
        aquireWebTicket(url, failUrl, domain, null);
    }

    public void aquireWebTicket(String url, String failUrl, String domain, String token) {
        succeed(URSAPI.AQUIRE_WEB_TICKET, new WebTicket(newToken(domain), url), null);
    }

    public void exchangeOAuthToken(int channel, AuthAccessToken token) {
        if (token == null || TextUtils.isEmpty(token.getToken())) {
            fail(URSAPI.AUTH_WX, ERROR_NO_TOKEN, "no third-party token", null);
        } else {
            succeed(URSAPI.AUTH_WX, new OauthToken(token.getToken(), token.getTokenObject()), null);
        }
    }

    public void requestLogout() {
        com.netease.loginapi.ProductRegistry.get(product).setToken(null);
        succeed(URSAPI.LOGOUT, null, null);
    }

    private String newToken(String seed) {
        return product + "-" + UUID.nameUUIDFromBytes(String.valueOf(seed).getBytes()).toString();
    }

    private void succeed(final URSAPI api, final Object result, final Object tag) {
        Trace.p(URSAPIInterface.class, "%s ok", api);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(api, 200, result, tag);
                    callback.onSuccess(api, result, tag);
                }
                if (progress != null) progress.onDone(true);
            }
        });
    }

    private void fail(final URSAPI api, final int code, final String message, final Object tag) {
        Trace.p(URSAPIInterface.class, "%s error %s: %s", api, code, message);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(api, URSException.BISUNESS, code, message, null, tag);
                    callback.onError(api, URSException.BISUNESS, code, 0, message, null, tag);
                }
                if (progress != null) progress.onDone(false);
            }
        });
    }

    private void post(final Runnable result) {
        if (progress != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    progress.onProgress();
                }
            });
        }
        MAIN.post(result);
    }
}
