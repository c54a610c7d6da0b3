package com.netease.huatian.common.elk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The line format of ELK records: one JSON object per line, {"type": type, "data": record}.
 */
public final class ElkHelper {

    /** The type of the app's own statistics records. */
    public static final String DEFAULT_TYPE = "huatian_android";

    private ElkHelper() {
    }

    /**
     * Wraps the record {@code json} (a JSON object's text) with its {@code type}; a record that is
     * no JSON object is carried as text.
     */
    public static String buildContent(String json, String type) {
        JSONObject line = new JSONObject();
        try {
            line.put("type", type == null ? DEFAULT_TYPE : type);
            Object data;
            try {
                data = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
            } catch (JSONException notAnObject) {
                data = json;
            }
            line.put("data", data);
        } catch (JSONException e) {
            return "{}";
        }
        return line.toString();
    }
}
