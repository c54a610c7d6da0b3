/*
 * A plain scroll view with only the two standard constructors; it adds no refresh or sticky
 * behaviour of its own.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页可下拉刷新的滚动区域
 */
public class StickyScrollView extends ScrollView {

	public StickyScrollView(Context context) {
		super(context);
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
