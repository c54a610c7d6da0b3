// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): a third party's
// sign-in. The third-party apps (WeChat, QQ, Weibo, Alipay) are not on this machine, so
// authorize() answers at once that the app is not installed, the way the SDK does on a phone
// without it.
package com.netease.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.netease.loginapi.expose.URSException;
import com.netease.oauth.expose.AuthConfig;
import com.netease.oauth.expose.Authorizer;

public abstract class AbstractAuthorizer implements Authorizer {
    public static final int MSG_AUTH_RESULT = 255;
    public static final int ERROR_APP_NOT_INSTALLED = -5;

    protected final AuthConfig config;
    protected final Handler resultHandler;
    protected String product;

    protected AbstractAuthorizer(AuthConfig config, Handler resultHandler) {
        this.config = config;
        this.resultHandler = resultHandler;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    @Override
    public AuthConfig getAuthConfig() {
        return config;
    }

    @Override
    public void authorize(Activity activity, String... scopes) {
        sendResult(AuthResult.ofError(URSException.ofBisuness(ERROR_APP_NOT_INSTALLED, config.getAuthChannel() + " app is not installed")));
    }

    public void sendResult(AuthResult result) {
        Message msg = resultHandler.obtainMessage(MSG_AUTH_RESULT, config.getAuthChannel().code, 0, result);
        resultHandler.sendMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void release() {
    }
}
