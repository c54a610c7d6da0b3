// Stand-in for the NetEase URS login SDK (com.netease.loginapi): a URS login got through a third-party token.
package com.netease.loginapi.expose;

public class OauthToken {
    private final String token;
    private final Object oauthTokenObject;

    public OauthToken(String token, Object oauthTokenObject) {
        this.token = token;
        this.oauthTokenObject = oauthTokenObject;
    }

    public String getToken() {
        return token;
    }

    public Object getOauthTokenObject() {
        return oauthTokenObject;
    }
}
