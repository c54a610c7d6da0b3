// Stand-in for the old NetEase URS auth client (com.netease.urs.request): no URS service is reachable here, so its
// requests are answered on this machine (on the main thread) and kept in the SDK's preferences.
package com.netease.urs.request;

import com.netease.urs.util.URSCache;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Logs in with username and password: a token is made and kept. */
public class LoginRequest extends BaseRequest {
    protected final Map params;

    public LoginRequest(Map params) {
        this.params = params;
    }

    @Override
    protected Map<String, String> answer() {
        String user = require(params.get("username"), "username");
        require(params.get("password"), "password");
        Map<String, String> result = new HashMap<>();
        result.put("username", user);
        result.put("id", URSCache.getUserId());
        result.put("token", UUID.nameUUIDFromBytes((user + System.nanoTime()).getBytes()).toString().replace("-", ""));
        URSCache.put(URSCache.KEY_TOKEN, result.get("token"));
        return result;
    }
}
