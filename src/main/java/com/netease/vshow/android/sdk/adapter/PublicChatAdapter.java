/*
 * Shows public chat as one text row per JSON message. formatMessage turns each message into a line
 * of text, and PrivateChatAdapter calls the same static method.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.utils.StringUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 公聊消息。item_type 为0的是进房提示，其余是发言：respBody 里 user 是发言人，content 是内容
 */
public class PublicChatAdapter extends BaseAdapter {

	private final Context context;
	protected final RoomActivity roomActivity;
	private List<JSONObject> messages;

	public PublicChatAdapter(Context context, RoomActivity roomActivity, List<JSONObject> messages) {
		this.context = context;
		this.roomActivity = roomActivity;
		this.messages = messages;
	}

	public void setMessages(List<JSONObject> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : Rows.text(context);
		view.setText(formatMessage(messages.get(position)));
		return view;
	}

	/**
	 * Reads respBody.user.nick and respBody.content, passing both through StringUtils.decodeText.
	 * With no respBody the row is blank; with no user the nickname is empty.
	 */
	static String formatMessage(JSONObject message) {
		JSONObject body = message.optJSONObject("respBody");
		if (body == null) {
			return "";
		}
		JSONObject user = body.optJSONObject("user");
		String nick = user == null ? "" : StringUtils.decodeText(user.optString("nick"));
		// A missing item_type defaults to -1, so only an explicit 0 gives the entry notice. For
		// example, nick "nick" and content "hi" with no item_type yield "nick：hi".
		if (message.optInt("item_type", -1) == 0) {
			return nick + " 进入直播间";
		}
		return nick + "：" + StringUtils.decodeText(body.optString("content"));
	}
}
