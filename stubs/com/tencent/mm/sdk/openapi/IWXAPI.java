// Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which needs the WeChat app: WeChat is not on this machine.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(SendAuth.Req req);
}
