/*
 * Fills one grid page with emoji images, using each ChatEmoji's id as a drawable resource id
 * passed to setImageResource.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.vshow.android.sdk.entity.ChatEmoji;

import java.util.List;

/**
 * 一页表情
 */
public class EmojiGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<ChatEmoji> emojis;

	public EmojiGridAdapter(Context context, List<ChatEmoji> emojis) {
		this.context = context;
		this.emojis = emojis;
	}

	@Override
	public int getCount() {
		return emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return emojis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		int id = emojis.get(position).getId();
		// An id of 0 marks a blank cell. Clearing the drawable stops a recycled ImageView from
		// still showing the emoji it held before.
		if (id != 0) {
			view.setImageResource(id);
		} else {
			view.setImageDrawable(null);
		}
		return view;
	}
}
