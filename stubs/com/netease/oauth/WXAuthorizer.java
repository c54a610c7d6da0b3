// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): sign-in through WeChat
// (see AbstractAuthorizer). WXAuthHandleActivity hands it WeChat's answers.
package com.netease.oauth;

import android.content.Intent;
import android.os.Handler;

import com.netease.loginapi.expose.vo.AuthAccessToken;
import com.netease.oauth.expose.WXAuthConfig;
import com.netease.oauth.tencent.WechatAccessToken;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXAuthorizer extends AbstractAuthorizer {
    private IWXAPI api;

    public WXAuthorizer(String product, WXAuthConfig config, Handler resultHandler) {
        super(config, resultHandler);
        setProduct(product);
    }

    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(null, ((WXAuthConfig) config).getAppId(), false);
        }
        api.handleIntent(intent, handler);
    }

    /** WeChat answered with an authorisation code: it stands for the token here. */
    public void requestWXToken(String code) {
        WechatAccessToken token = new WechatAccessToken();
        token.accessToken = code;
        sendResult(AuthResult.ofToken(new AuthAccessToken(config.getAuthChannel().code, code, token)));
    }
}
