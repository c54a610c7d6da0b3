/*
 * Builds the plain row views the adapters share. One is a padded 14sp text view; the other is a
 * horizontal row with a 40dp square, center-cropped image followed by that text view.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.utils.DensityUtils;

/**
 * 列表行的视图：一行文字，或头像加文字
 */
class Rows {

	static TextView text(Context context) {
		TextView view = new TextView(context);
		int padding = DensityUtils.dpToPx(context, 10);
		// Converting 10dp to pixels on all sides keeps the spacing the same across screen
		// densities.
		view.setPadding(padding, padding, padding, padding);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		view.setGravity(Gravity.CENTER_VERTICAL);
		return view;
	}

	/** 头像在左、文字在右；getChildAt(0) 是头像，getChildAt(1) 是文字 */
	static LinearLayout avatarText(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		int size = DensityUtils.dpToPx(context, 40);
		ImageView avatar = new ImageView(context);
		avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		row.addView(avatar, new LinearLayout.LayoutParams(size, size));
		// Width 0 with weight 1 gives the text all the space left after the avatar.
		row.addView(text(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}
}
