/*
 * Routes one message by respType: six types go straight to a matching LiveActivity callback with
 * the full response, a code-200 groupChat is added to the public chat fragment as JSON text, and a
 * code-200 follow or unFollow calls updateFollowState (true for follow, false for unFollow) only
 * when followId matches the current anchor's user id. After that, every registered ChatListener
 * gets the message, whether or not a branch matched.
 */
package com.netease.vshow.android.sdk.c;

import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.listener.ChatListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 分发直播间消息：房间信息、礼物连击和盖房动画由直播间自己处理，公聊进公聊列表，
 * 关注主播的结果改关注图标，每条消息再交给所有登记的监听
 */
public class LiveMessageHandler {

	private final LiveActivity activity;

	public LiveMessageHandler(LiveActivity activity) {
		this.activity = activity;
	}

	/**
	 * Throws JSONException when respType is absent; code defaults to 200 and requestId to 0, so a
	 * message without a code is handled as a success.
	 */
	public void handleMessage(JSONObject response) throws JSONException {
		String respType = response.getString("respType");
		int code = response.optInt("code", 200);
		int requestId = response.optInt("requestId", 0);
		JSONObject respBody = response.optJSONObject("respBody");
		// A missing respBody becomes an empty object, so listeners never receive null.
		if (respBody == null) {
			respBody = new JSONObject();
		}
		if ("roomInfo".equals(respType)) {
			activity.onRoomInfoLoaded(response);
		} else if ("sendAnchorGiftMsg".equals(respType)) {
			activity.onGiftComboMessage(response);
		} else if ("soilRoomMsg".equals(respType)) {
			activity.onSoilRoomMessage(response);
		} else if ("anchorMsg".equals(respType)) {
			activity.onAnchorMessage(response);
		} else if ("roomMsg".equals(respType)) {
			activity.onRoomMessage(response);
		} else if ("userMsg".equals(respType)) {
			activity.onUserMessage(response);
		} else if ("groupChat".equals(respType) && code == 200) {
			activity.getPublicChatFragment().addMessage(response.toString());
		} else if (("follow".equals(respType) || "unFollow".equals(respType)) && code == 200
				&& activity.getAnchor() != null
				&& activity.getAnchor().getUserId().equals(respBody.optString("followId"))) {
			activity.updateFollowState("follow".equals(respType));
		}
		// Loops over a copy so a listener that adds or removes listeners inside onMessage doesn't
		// disturb the iteration.
		List<ChatListener> listeners = new ArrayList<ChatListener>(activity.getListeners());
		for (ChatListener listener : listeners) {
			listener.onMessage(respType, code, requestId, respBody, response);
		}
	}
}
