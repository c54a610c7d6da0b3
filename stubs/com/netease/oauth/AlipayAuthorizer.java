// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): sign-in through Alipay (see AbstractAuthorizer).
package com.netease.oauth;

import android.os.Handler;

import com.netease.oauth.expose.AlipayAuthConfig;

public class AlipayAuthorizer extends AbstractAuthorizer {
    public AlipayAuthorizer(AlipayAuthConfig config, Handler resultHandler) {
        super(config, resultHandler);
    }
}
