/*
 * Shows the contribution ranking in Rows.avatarText rows. Entries are numbered by list position,
 * so the list must already be in rank order.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.entity.ContributeRank;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 贡献榜：名次、头像、昵称和贡献值
 */
public class RankAdapter extends BaseAdapter {

	private final Context context;
	private List<ContributeRank> ranks;

	public RankAdapter(Context context) {
		// The one-argument constructor starts with an empty list.
		this(context, new ArrayList<ContributeRank>());
	}

	public RankAdapter(Context context, List<ContributeRank> ranks) {
		this.context = context;
		// Null becomes an empty list here and in setRanks, so getCount never sees null.
		this.ranks = ranks == null ? new ArrayList<ContributeRank>() : ranks;
	}

	public void setRanks(List<ContributeRank> ranks) {
		this.ranks = ranks == null ? new ArrayList<ContributeRank>() : ranks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return ranks.size();
	}

	@Override
	public Object getItem(int position) {
		return ranks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : Rows.avatarText(context);
		ContributeRank rank = ranks.get(position);
		// The rank shown is the position plus one, so the entry at position 0 reads "1. nick
		// worth".
		ImageLoader.getInstance().displayImage(ImageUrlBuilder.build(rank.getAvatar(), 100, 100, 0), (ImageView) row.getChildAt(0));
		((TextView) row.getChildAt(1)).setText((position + 1) + ". " + rank.getNick() + "  " + rank.getWorth());
		return row;
	}
}
