// Stand-in for the NetEase push SDK (com.netease.push.utils): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.push.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessageImpl implements NotifyMessage {
    private final String title;
    private final String msg;
    private final String ext;
    private final int notifyId;
    private final String reqId;
    private final String topic;
    private final String channel;
    private final String raw;

    public NotifyMessageImpl(String title, String msg, String ext, int notifyId, String reqId, String topic, String channel, String raw) {
        this.title = title;
        this.msg = msg;
        this.ext = ext;
        this.notifyId = notifyId;
        this.reqId = reqId;
        this.topic = topic;
        this.channel = channel;
        this.raw = raw;
    }

    @Override public String getTitle() { return title; }
    @Override public String getMsg() { return msg; }
    @Override public String getExt() { return ext; }

    public String writeToJsonString() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("title", title).put("msg", msg).put("ext", ext).put("notifyId", notifyId)
                .put("reqId", reqId).put("topic", topic).put("channel", channel).put("raw", raw);
        return o.toString();
    }

    public static NotifyMessageImpl readFromJsonString(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new NotifyMessageImpl(o.optString("title"), o.optString("msg"), o.optString("ext"), o.optInt("notifyId"),
                o.optString("reqId"), o.optString("topic"), o.optString("channel"), o.optString("raw"));
    }
}
