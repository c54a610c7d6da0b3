/*
 * Lists mixed follow-page rows by handing view creation to each MineFollowItem. Each item receives
 * the context and an inflater that all rows share.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.vshow.android.sdk.entity.MineFollowItem;

import java.util.List;

/**
 * 我的关注页的内容行，每行自己生成视图
 */
public class FollowContentAdapter extends BaseAdapter {

	private final Context context;
	private final List<MineFollowItem> items;
	private final LayoutInflater inflater;

	public FollowContentAdapter(Context context, List<MineFollowItem> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Each item decides whether its row takes clicks, so rows that only label a section can
		// report false.
		return items.get(position).isClickable();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Passing null instead of convertView means the item builds a new view on every call and
		// nothing is recycled.
		return items.get(position).getView(context, null, inflater);
	}
}
