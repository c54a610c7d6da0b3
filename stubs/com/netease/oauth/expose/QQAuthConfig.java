// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): QQ sign-in settings.
package com.netease.oauth.expose;

public class QQAuthConfig extends AuthConfig {
    public QQAuthConfig(String appId) {
        super(AuthChannel.QQ, appId);
    }
}
