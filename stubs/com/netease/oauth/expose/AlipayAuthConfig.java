// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): Alipay sign-in settings.
package com.netease.oauth.expose;

public class AlipayAuthConfig extends AuthConfig {
    public AlipayAuthConfig(String appId) {
        super(AuthChannel.ALIPAY, appId);
    }
}
