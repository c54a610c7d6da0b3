/*
 * A horizontal scroll view that passes every change of scroll position to one optional listener,
 * after the framework has handled it.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动，滚动时通知监听
 */
public class BaseHorizontalScrollView extends HorizontalScrollView {

	public interface OnBaseHorizontalScrollListener {
		void onHorizontalScroll(int l, int t, int oldl, int oldt);
	}

	/**
	 * Only one listener is held: setting another replaces it, and null turns forwarding off.
	 */
	private OnBaseHorizontalScrollListener listener;

	public BaseHorizontalScrollView(Context context) {
		super(context);
	}

	public BaseHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBaseHorizontalScrollListener(OnBaseHorizontalScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first so the view's own scroll handling is kept; all four values, the
		// vertical ones too, are passed on unchanged.
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onHorizontalScroll(l, t, oldl, oldt);
		}
	}
}
