// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): sign-in through QQ (see AbstractAuthorizer).
package com.netease.oauth;

import android.os.Handler;

import com.netease.oauth.expose.QQAuthConfig;

public class QQAuthorizer extends AbstractAuthorizer {
    public QQAuthorizer(String product, QQAuthConfig config, Handler resultHandler) {
        super(config, resultHandler);
        setProduct(product);
    }
}
