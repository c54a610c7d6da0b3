package com.netease.vshow.android.sdk.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉/上拉时露出的提示栏
 */
public class LoadingLayout extends FrameLayout {

	private final TextView labelView;
	private CharSequence pullLabel = "";
	private CharSequence releaseLabel = "";
	private CharSequence refreshingLabel = "";

	public LoadingLayout(Context context) {
		super(context);
		labelView = new TextView(context);
		labelView.setGravity(Gravity.CENTER);
		addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setPullLabel(CharSequence label) {
		pullLabel = label;
		labelView.setText(label);
	}

	public void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
	}

	public void setRefreshingLabel(CharSequence label) {
		refreshingLabel = label;
	}

	public void pullToRefresh() {
		labelView.setText(pullLabel);
	}

	public void releaseToRefresh() {
		labelView.setText(releaseLabel);
	}

	public void refreshing() {
		labelView.setText(refreshingLabel);
	}

	public void reset() {
		labelView.setText(pullLabel);
	}
}
