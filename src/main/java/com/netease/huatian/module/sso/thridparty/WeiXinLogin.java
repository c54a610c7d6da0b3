/*
 * Starts a WeChat authorization request for the user-info scope and returns whether it could be
 * sent. It returns false, sending nothing, when the WeChat app is not installed. The login result
 * itself arrives asynchronously through the WeChat SDK, not through this return value.
 */
package com.netease.huatian.module.sso.thridparty;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinLogin {
    public static boolean startWeiXinLogin(Context context) {
        boolean ret = true;
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
        if (!api.isWXAppInstalled()) {
            ret = false;
        } else {
            // 将该app注册到微信
            api.registerApp("YOUR_WX_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "huatian";
            api.sendReq(req);
        }
        return ret;
    }
}
