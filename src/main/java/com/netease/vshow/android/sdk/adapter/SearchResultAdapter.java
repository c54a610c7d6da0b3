/*
 * Shows search hits as text rows of nickname, room id and live state, from a list that setData
 * replaces.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.vshow.android.sdk.entity.Anchor;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果：主播昵称、房间号和直播状态
 */
public class SearchResultAdapter extends BaseAdapter {

	private final Context context;
	private List<Anchor> anchors = new ArrayList<Anchor>();

	public SearchResultAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Anchor> anchors) {
		// Null becomes an empty list before the redraw.
		this.anchors = anchors == null ? new ArrayList<Anchor>() : anchors;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return anchors.size();
	}

	@Override
	public Object getItem(int position) {
		return anchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : Rows.text(context);
		Anchor anchor = anchors.get(position);
		// Only live anchors get the "直播中" suffix. Others end in trailing spaces, for example "nick
		// (123)  ".
		String state = anchor.isLive() ? "直播中" : "";
		view.setText(anchor.getNick() + "  (" + anchor.getRoomId() + ")  " + state);
		return view;
	}
}
