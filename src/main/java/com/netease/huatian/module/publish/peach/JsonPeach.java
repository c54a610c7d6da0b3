package com.netease.huatian.module.publish.peach;

import com.google.gson.JsonObject;
import com.netease.huatian.jsonbean.JSONBase;

import java.util.List;

/**
 * A page of the user's drift bottle sessions. Each session stays raw JSON and is read by
 * PeachDataApi.parseSessionFromJson.
 */
public class JsonPeach extends JSONBase {

    private List<JsonObject> sessions;

    public List<JsonObject> getSessions() {
        return sessions;
    }
}
