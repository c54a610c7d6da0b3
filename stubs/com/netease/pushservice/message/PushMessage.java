// Stand-in for the NetEase push service client (com.netease.pushservice.message): the push service app and its server are
// not here, so register/bind/unbind answer their handlers with "service unavailable" (503) and
// no message arrives unless a broadcast delivers one.
package com.netease.pushservice.message;

import org.json.JSONObject;

public class PushMessage {
    private final String topic;
    private final JSONObject content;

    public PushMessage(String topic, JSONObject content) {
        this.topic = topic;
        this.content = content;
    }

    public String getTopic() { return topic; }
    public JSONObject getContent() { return content; }
}
