/*
 * Builds the followed-anchors strip. Each item is a vertical stack of a 48dp avatar, a nickname
 * and a 2dp white marker bar, with a FollowViewHolder stored as the item's tag so callers can
 * reach those views. Two sentinel avatar values turn an entry into the title or the "more" item
 * instead of a user.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.entity.Follow;
import com.netease.vshow.android.sdk.utils.DensityUtils;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页“我的关注”一排头像。第一项是标题，超过14个关注时最后一项是“更多”
 */
public class FollowAdapter extends BaseAdapter {

	/**
	 * Holds the three child views of one item; callers get it back through the item's tag.
	 */
	public static class FollowViewHolder {
		public ImageView avatar;
		public TextView nick;
		/** 当前屏的标记 */
		public View currentMarker;
	}

	private final Context context;
	private final List<Follow> follows;

	public FollowAdapter(Context context, List<Follow> follows) {
		this.context = context;
		this.follows = follows;
	}

	@Override
	public int getCount() {
		return follows.size();
	}

	@Override
	public Object getItem(int position) {
		return follows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Follow follow = follows.get(position);
		// convertView is not reused, so every call builds a fresh item and a fresh holder.
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		int size = DensityUtils.dpToPx(context, 48);
		FollowViewHolder holder = new FollowViewHolder();
		holder.avatar = new ImageView(context);
		item.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
		holder.nick = Rows.text(context);
		item.addView(holder.nick);
		holder.currentMarker = new View(context);
		holder.currentMarker.setBackgroundColor(Color.WHITE);
		// The marker starts hidden; only code holding the holder can show it.
		holder.currentMarker.setVisibility(View.GONE);
		item.addView(holder.currentMarker, new LinearLayout.LayoutParams(size, DensityUtils.dpToPx(context, 2)));
		// The avatar field doubles as a kind flag. "follow_adapter_head" gives the title text and
		// "follow_adapter_foot" gives the more text; both skip image loading, so their avatar
		// stays empty.
		if ("follow_adapter_head".equals(follow.getAvatar())) {
			holder.nick.setText("我的关注");
		} else if ("follow_adapter_foot".equals(follow.getAvatar())) {
			holder.nick.setText("更多");
		} else {
			holder.nick.setText(follow.getNick());
			ImageLoader.getInstance().displayImage(ImageUrlBuilder.build(follow.getAvatar(), 100, 100, 0), holder.avatar);
		}
		item.setTag(holder);
		return item;
	}
}
