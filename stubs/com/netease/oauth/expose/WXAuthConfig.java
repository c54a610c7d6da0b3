// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): WX sign-in settings.
package com.netease.oauth.expose;

public class WXAuthConfig extends AuthConfig {
    public WXAuthConfig(String appId) {
        super(AuthChannel.WEIXIN, appId);
    }
}
