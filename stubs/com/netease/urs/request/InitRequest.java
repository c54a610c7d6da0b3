// Stand-in for the old NetEase URS auth client (com.netease.urs.request): no URS service is reachable here, so its
// requests are answered on this machine (on the main thread) and kept in the SDK's preferences.
package com.netease.urs.request;

import com.netease.urs.util.URSCache;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Registers this device: an id and id2 are made and kept. */
public class InitRequest extends BaseRequest {
    private final String account;
    private final String password;

    public InitRequest(String account, String password) {
        this.account = account;
        this.password = password;
    }

    @Override
    protected Map<String, String> answer() {
        Map<String, String> result = new HashMap<>();
        result.put("id", UUID.randomUUID().toString().replace("-", ""));
        result.put("id2", UUID.randomUUID().toString().replace("-", ""));
        URSCache.put(URSCache.KEY_USER_ID, result.get("id"));
        URSCache.put(URSCache.KEY_ID2, result.get("id2"));
        return result;
    }
}
