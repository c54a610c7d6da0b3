// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): SinaWeibo sign-in settings.
package com.netease.oauth.expose;

public class SinaWeiboAuthConfig extends AuthConfig {
    public SinaWeiboAuthConfig(String appId) {
        super(AuthChannel.SINAWEIBO, appId);
    }
}
