// Stand-in for the old NetEase URS auth client (com.netease.urs.request): no URS service is reachable here, so its
// requests are answered on this machine (on the main thread) and kept in the SDK's preferences.
package com.netease.urs.request;

import com.netease.urs.util.URSCache;

import java.util.HashMap;
import java.util.Map;

/** Ends the session of this token: the token is forgotten. */
public class LogoutRequest extends BaseRequest {
    private final String token;
    private final String id;

    public LogoutRequest(String token, String id) {
        this.token = token;
        this.id = id;
    }

    @Override
    protected Map<String, String> answer() {
        require(token, "token");
        URSCache.clearSession();
        return new HashMap<>();
    }
}
