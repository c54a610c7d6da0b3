// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): a third party's app id and channel.
package com.netease.oauth.expose;

public abstract class AuthConfig {
    public enum AuthChannel {
        NONE(0), WEIXIN(1), QQ(2), QQ_WEB(3), SINAWEIBO(4), ALIPAY(5), ALIPAY_WEB(6);

        public final int code;

        AuthChannel(int code) {
            this.code = code;
        }
    }

    private final AuthChannel channel;
    private final String appId;

    protected AuthConfig(AuthChannel channel, String appId) {
        this.channel = channel;
        this.appId = appId;
    }

    public AuthChannel getAuthChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }
}
