/*
 * Uses the list's vertical fading edge to fade only the top. The edge is on only while blur is
 * enabled and the height is positive, and the bottom edge strength is always 0.
 */
package com.netease.vshow.android.sdk.blur;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.vshow.android.sdk.view.XListView;

/**
 * 直播间半透明面板里的列表：顶部一段内容渐隐，露出下面的视频
 */
public class LiveBlurListView extends XListView {

	private boolean blurEnable = true;
	private int blurTopHeight = 0;

	public LiveBlurListView(Context context) {
		super(context);
	}

	public LiveBlurListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlurEnable(boolean enable) {
		blurEnable = enable;
		updateFadingEdge();
	}

	public void setBlurTopHeight(int height) {
		blurTopHeight = height;
		updateFadingEdge();
	}

	private void updateFadingEdge() {
		// Disabling blur or setting the height to 0 turns the edge off but leaves the old length.
		// The edge applies again once both conditions hold.
		boolean fade = blurEnable && blurTopHeight > 0;
		setVerticalFadingEdgeEnabled(fade);
		if (fade) {
			setFadingEdgeLength(blurTopHeight);
		}
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0;
	}
}
