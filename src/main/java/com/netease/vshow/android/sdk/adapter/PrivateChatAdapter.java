/*
 * Shows private chat messages as single text rows. Each raw JSON message is formatted with
 * PublicChatAdapter.formatMessage, so both chat lists render a message the same way.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.vshow.android.sdk.activity.RoomActivity;

import org.json.JSONObject;

import java.util.List;

/**
 * 私聊消息：respBody 里 user 是发言人，content 是内容
 */
public class PrivateChatAdapter extends BaseAdapter {

	private final Context context;
	protected final RoomActivity roomActivity;
	private List<JSONObject> messages;

	public PrivateChatAdapter(Context context, RoomActivity roomActivity, List<JSONObject> messages) {
		this.context = context;
		this.roomActivity = roomActivity;
		this.messages = messages;
	}

	public void setMessages(List<JSONObject> messages) {
		// The new list replaces the old one by reference. It must not be null, since getCount
		// calls size on it.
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
		// Because the formatter is shared, a message with item_type 0 also renders here as an
		// entry notice.
		view.setText(PublicChatAdapter.formatMessage(messages.get(position)));
		return view;
	}
}
