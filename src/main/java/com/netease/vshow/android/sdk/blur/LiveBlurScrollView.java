/*
 * Fades only the top of the scroll content. setBlurTopHeight turns the vertical fading edge on
 * with that length when the height is positive and off otherwise, and the bottom edge strength is
 * fixed at 0.
 */
package com.netease.vshow.android.sdk.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 直播间半透明面板里的滚动视图：顶部一段内容渐隐
 */
public class LiveBlurScrollView extends ScrollView {

	public LiveBlurScrollView(Context context) {
		super(context);
	}

	public LiveBlurScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveBlurScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBlurTopHeight(int height) {
		setVerticalFadingEdgeEnabled(height > 0);
		if (height > 0) {
			setFadingEdgeLength(height);
		}
	}

	@Override
	protected float getBottomFadingEdgeStrength() {
		return 0;
	}
}
