/*
 * Scroll view that forwards each scroll offset change to an optional listener and reports a scroll
 * stop one second after the finger lifts. Every touch event cancels any pending stop notification,
 * and ACTION_UP posts it again, so only the last lift in a sequence fires it.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.blur.LiveBlurScrollView;

public class XScrollView extends LiveBlurScrollView {
	private ScrollListener scrollListener;
	/**
	 * Delay in milliseconds between ACTION_UP and onScrollStopped.
	 */
	private int scrollTime = 1000;
	private Runnable idleRunnable;

	public static interface ScrollListener {
		public void onScrolled(int l, int t, int oldl, int oldt);

		public void onScrollStopped();
	}

	public XScrollView(Context context) {
		super(context);
		initView();
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setBlurTopHeight(getResources().getDimensionPixelSize(R.dimen.live_middle_nav_height));
		idleRunnable = new Runnable() {
			@Override
			public void run() {
				// With no listener set the runnable does nothing.
				if (XScrollView.this.scrollListener != null) {
					XScrollView.this.scrollListener.onScrollStopped();
					XScrollView.this.removeCallbacks(idleRunnable);
				}
			}
		};
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				XScrollView.this.removeCallbacks(idleRunnable);
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					// 手指抬起后延时通知滚动停止
					XScrollView.this.postDelayed(idleRunnable, scrollTime);
					break;
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// normally.
				return false;
			}
		});
	}

	public void setOnScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scroll offsets are forwarded only while a listener is set.
		if (this.scrollListener != null) {
			scrollListener.onScrolled(l, t, oldl, oldt);
		}
	}
}
