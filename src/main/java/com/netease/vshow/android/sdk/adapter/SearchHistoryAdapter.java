/*
 * Merges two sources into one list of text rows. Past keywords come first; then, only when watch
 * history exists, a header row followed by the watched rooms. Positions map to sources through
 * getItemViewType, which getItem, isEnabled and getView all rely on.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.vshow.android.sdk.entity.WatchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页的历史：先是搜索过的关键词（类型0），再是“观看记录”标题（类型1）和看过的房间（类型2）
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private final Context context;
	private List<String> keywords;
	private final List<WatchHistory> histories;

	public SearchHistoryAdapter(Context context, List<String> keywords, List<WatchHistory> histories) {
		this.context = context;
		this.keywords = keywords == null ? new ArrayList<String>() : keywords;
		this.histories = histories == null ? new ArrayList<WatchHistory>() : histories;
	}

	public void setKeywords(List<String> keywords) {
		// Unlike the constructor, this keeps the list as given, so it must not be null.
		this.keywords = keywords;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The header is counted only when there is history. For example, 3 keywords and 2
		// histories give 3 + 1 + 2 = 6 rows, while 3 keywords and no history give 3.
		return keywords.size() + (histories.isEmpty() ? 0 : histories.size() + 1);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < keywords.size()) {
			return 0;
		}
		// With 3 keywords, position 3 is the header and positions 4 and 5 are histories.
		return position == keywords.size() ? 1 : 2;
	}

	@Override
	public Object getItem(int position) {
		switch (getItemViewType(position)) {
		case 0:
			return keywords.get(position);
		case 2:
			// Subtracting the keyword count and the header maps position 4 to history index 0.
			return histories.get(position - keywords.size() - 1);
		default:
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// The header row does not take clicks.
		return getItemViewType(position) != 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : Rows.text(context);
		switch (getItemViewType(position)) {
		case 0:
			view.setText((String) getItem(position));
			break;
		case 1:
			view.setText("观看记录");
			break;
		default:
			WatchHistory history = (WatchHistory) getItem(position);
			view.setText(history.getNick() + "  (" + history.getRoomId() + ")");
			break;
		}
		return view;
	}
}
