/*
 * Shows users as text rows of their nicknames. The list is created by the adapter itself and is
 * final, so it starts empty and its reference never changes.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.vshow.android.sdk.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 连麦用户列表
 */
public class UserListAdapter extends BaseAdapter {

	private final Context context;
	private final List<UserInfo> users = new ArrayList<UserInfo>();

	public UserListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView from Rows.text is reused; only its text changes.
		TextView view = convertView instanceof TextView ? (TextView) convertView : Rows.text(context);
		view.setText(users.get(position).getNick());
		return view;
	}
}
