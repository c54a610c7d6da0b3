package com.netease.vshow.android.sdk.listener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间消息的监听：action 是消息类型（respType），code 是结果码，respBody 是消息体，message 是整条消息
 */
public interface ChatListener {

	void onMessage(String action, int code, int requestId, JSONObject respBody, JSONObject message)
			throws JSONException;
}
