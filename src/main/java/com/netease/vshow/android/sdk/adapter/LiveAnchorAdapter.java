/*
 * Shows followed anchors who are live, each in a Rows.avatarText row with a picture and the text
 * "nickname  crowd". The list is held by reference and has no setter, so updates happen in place
 * and the caller then calls notifyDataSetChanged.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.entity.Anchor;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我关注的正在直播的主播
 */
public class LiveAnchorAdapter extends BaseAdapter {

	private final Context context;
	private final List<Anchor> anchors;

	public LiveAnchorAdapter(Context context, List<Anchor> anchors) {
		this.context = context;
		this.anchors = anchors;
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
		// Reuse assumes a LinearLayout with the image at child 0 and the text at child 1.
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : Rows.avatarText(context);
		Anchor anchor = anchors.get(position);
		// The cover wins when it is non-null and non-empty. Otherwise the avatar is shown, so an
		// anchor without a cover still gets an image.
		String cover = anchor.getCover() != null && anchor.getCover().length() > 0 ? anchor.getCover() : anchor.getAvatar();
		ImageLoader.getInstance().displayImage(ImageUrlBuilder.build(cover, 200, 200, 0), (ImageView) row.getChildAt(0));
		((TextView) row.getChildAt(1)).setText(anchor.getNick() + "  " + anchor.getCrowd());
		return row;
	}
}
