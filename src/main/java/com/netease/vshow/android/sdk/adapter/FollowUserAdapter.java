/*
 * Shows followed users in Rows.avatarText rows. The avatar URL goes through ImageUrlBuilder.build
 * into the image slot, and the nickname goes into the text slot. The list is kept by reference, so
 * changes the caller makes appear after notifyDataSetChanged.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我关注的用户
 */
public class FollowUserAdapter extends BaseAdapter {

	private final Context context;
	private final List<User> users;

	public FollowUserAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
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
		// A reused LinearLayout must have the avatar at child 0 and the text at child 1, as
		// Rows.avatarText builds it.
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : Rows.avatarText(context);
		User user = users.get(position);
		ImageLoader.getInstance().displayImage(ImageUrlBuilder.build(user.getAvatar(), 100, 100, 0), (ImageView) row.getChildAt(0));
		((TextView) row.getChildAt(1)).setText(user.getNick());
		return row;
	}
}
