// Stand-in for the NetEase URS login SDK (com.netease.loginapi): a third-party access token handed to URS.
package com.netease.loginapi.expose.vo;

public class AuthAccessToken {
    private final int channel;
    private final String token;
    private final Object tokenObject;

    public AuthAccessToken(int channel, String token, Object tokenObject) {
        this.channel = channel;
        this.token = token;
        this.tokenObject = tokenObject;
    }

    public int getChannel() {
        return channel;
    }

    public String getToken() {
        return token;
    }

    public Object getTokenObject() {
        return tokenObject;
    }
}
