// Stand-in for the old NetEase URS auth client (com.netease.urs.request): no URS service is reachable here, so its
// requests are answered on this machine (on the main thread) and kept in the SDK's preferences.
package com.netease.urs.request;

import java.util.Map;

/** A log-in that also carries the device's id2. */
public class AutoLoginRequest extends LoginRequest {
    private String id2;

    public AutoLoginRequest(Map params) {
        super(params);
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    @Override
    protected Map<String, String> answer() {
        Map<String, String> result = super.answer();
        result.put("id2", id2);
        return result;
    }
}
