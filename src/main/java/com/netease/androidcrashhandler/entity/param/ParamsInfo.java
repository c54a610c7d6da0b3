package com.netease.androidcrashhandler.entity.param;

import com.netease.androidcrashhandler.util.LogUtils;

import org.json.JSONObject;

/**
 * The parameters the app sets (project, appkey, engine_version ...) that go with its reports.
 */
public class ParamsInfo {
    private final JSONObject params = new JSONObject();

    public ParamsInfo() {
        put("os_type", "android");
    }

    public final void put(String key, String value) {
        try {
            params.put(key, value);
        } catch (Exception e) {
            LogUtils.d("trace", "ParamsInfo [put] Exception=" + e);
        }
    }

    public JSONObject getParams() {
        return params;
    }

    /**
     * A separate copy, so later changes don't reach reports already being made.
     */
    public ParamsInfo copy() {
        ParamsInfo copy = new ParamsInfo();
        java.util.Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            copy.put(key, params.optString(key));
        }
        return copy;
    }
}
