/*
 * Shows audience members, each as an avatar and nickname in a Rows.avatarText row. The adapter
 * starts from an empty list, which setAudiences replaces wholesale.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.entity.Audience;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 观众或管理员列表
 */
public class AudienceAdapter extends BaseAdapter {

	private final Context context;
	private List<Audience> audiences = new ArrayList<Audience>();

	public AudienceAdapter(Context context) {
		this.context = context;
	}

	public void setAudiences(List<Audience> audiences) {
		// A null list becomes a new empty one, so getCount never sees null. The list is kept by
		// reference, and notifyDataSetChanged redraws the rows.
		this.audiences = audiences == null ? new ArrayList<Audience>() : audiences;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return audiences.size();
	}

	@Override
	public Object getItem(int position) {
		return audiences.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse relies on any LinearLayout here having the avatar at child 0 and the text at child
		// 1, as Rows.avatarText lays them out.
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : Rows.avatarText(context);
		Audience audience = audiences.get(position);
		ImageLoader.getInstance().displayImage(ImageUrlBuilder.build(audience.getAvatar(), 100, 100, 0), (ImageView) row.getChildAt(0));
		((TextView) row.getChildAt(1)).setText(audience.getNick());
		return row;
	}
}
