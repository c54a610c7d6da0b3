// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): sign-in through SineWB (see AbstractAuthorizer).
package com.netease.oauth;

import android.os.Handler;

import com.netease.oauth.expose.SinaWeiboAuthConfig;

public class SineWBAuthorizer extends AbstractAuthorizer {
    public SineWBAuthorizer(String product, SinaWeiboAuthConfig config, Handler resultHandler) {
        super(config, resultHandler);
        setProduct(product);
    }
}
