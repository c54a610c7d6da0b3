/*
 * Shows queued song orders as text rows of the song name and the requester's nickname, from a list
 * that setSongOrders swaps in.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.vshow.android.sdk.entity.SongOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 待唱列表：歌名和点歌的人
 */
public class SongOrderAdapter extends BaseAdapter {

	private final Context context;
	private List<SongOrder> orders = new ArrayList<SongOrder>();

	public SongOrderAdapter(Context context) {
		this.context = context;
	}

	public void setSongOrders(List<SongOrder> orders) {
		// A null list becomes empty. The list is then kept by reference, so later edits by the
		// caller show after notifyDataSetChanged.
		this.orders = orders == null ? new ArrayList<SongOrder>() : orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : Rows.text(context);
		SongOrder order = orders.get(position);
		view.setText(order.getSongName() + "  " + order.getNick());
		return view;
	}
}
