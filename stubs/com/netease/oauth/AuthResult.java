// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): a third party's answer.
package com.netease.oauth;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.AuthAccessToken;

public class AuthResult {
    private final AuthAccessToken token;
    private final URSException error;

    private AuthResult(AuthAccessToken token, URSException error) {
        this.token = token;
        this.error = error;
    }

    public static AuthResult ofToken(AuthAccessToken token) {
        return new AuthResult(token, null);
    }

    public static AuthResult ofError(URSException error) {
        return new AuthResult(null, error);
    }

    public AuthAccessToken getAuthAccessToken() {
        return token;
    }

    public URSException getError() {
        return error;
    }
}
