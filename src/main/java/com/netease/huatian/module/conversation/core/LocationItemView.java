/*
 * Binds a location message row. It shows either the address or a sending indicator, and makes the
 * bubble open BaiduMapActivity with the sender's name, the address and the coordinates.
 */
package com.netease.huatian.module.conversation.core;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.netease.huatian.module.msgsender.BaiduMapActivity;

/**
 * 地址消息
 * */
public class LocationItemView extends BaseItemViewWithUser {

	public LocationItemView(Context context) {
        super(context);
	}

	private void bindLocation(MsgViewHolder.LocationViewHolder viewHolder, Cursor cursor){
		Boolean fromMe = Boolean.valueOf(cursor.getString(cursor
				.getColumnIndex("from_me")));
		String name = cursor.getString(cursor
				.getColumnIndex("friend_name"));
		final String address = cursor
				.getString(cursor.getColumnIndex("address"));
		final String longitude = cursor.getString(cursor
				.getColumnIndex("longitude"));
		final String latitude = cursor.getString(cursor
				.getColumnIndex("latitude"));

		// A comfirmed value of "send" marks a message still going out, so the sending view
		// replaces the address.
		if ("send".equals(cursor.getString(cursor
				.getColumnIndex("comfirmed")))) {
			viewHolder.addressText.setVisibility(View.GONE);
			viewHolder.sendingView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.addressText.setVisibility(View.VISIBLE);
			viewHolder.sendingView.setVisibility(View.GONE);
		}

		// The address is limited to two lines before it is set.
		viewHolder.addressText.setMaxLines(2);
		viewHolder.addressText.setEllipsizingCount(3);
		viewHolder.addressText.setText(address);
		// Own messages use the fixed literal as the name, and received ones use friend_name.
		final String finNamae = fromMe ? "我" : name;
		viewHolder.contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), BaiduMapActivity.class);
				intent.putExtra("name", finNamae);
				intent.putExtra("address", address);
				// Empty or null coordinates are passed as 0, so the map opens at 0,0 instead of
				// failing to parse. Any other text must parse as a double.
				intent.putExtra("lat", Double.parseDouble(TextUtils.isEmpty(latitude) ? "0" : latitude));
				intent.putExtra("lon", Double.parseDouble(TextUtils.isEmpty(longitude) ? "0" : longitude));
				getContext().startActivity(intent);
			}
		});
	}

	@Override
	public void bindContent(MsgViewHolder.BaseViewHolder viewHolder, Cursor cursor) {
		MsgViewHolder.LocationViewHolder holder = (MsgViewHolder.LocationViewHolder) viewHolder;
		bindLocation(holder, cursor);
	}

}
