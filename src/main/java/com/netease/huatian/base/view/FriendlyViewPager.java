/*
 * Sends press and release notifications for touch gestures through the inherited dispatchEvent on
 * every API level, and passes scroll requests up to the parent. The three touch hooks all go
 * through handleTouchEvent. touchActive makes each down send (1, 1) once and the matching up or
 * cancel send (1, 0) once. onScrollRequested sends (1, offset) to the parent only when
 * hasHandlerParent() is true.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.huatian.view.CoRViews.CoRViewPager;
import com.netease.huatian.view.CoRViews.Handler;

public class FriendlyViewPager extends CoRViewPager {

	private boolean touchActive = false;

	public FriendlyViewPager(Context context) {
		super(context);
	}

	public FriendlyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Always returns true, so tracking is never skipped.
	 */
	private boolean canTrack() {
		return true;
	}

	private void handleTouchEvent(MotionEvent ev) {
		if (!canTrack()) return;
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!touchActive) {
					dispatchEvent(1, 1);
					touchActive = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchActive) {
					dispatchEvent(1, 0);
					touchActive = false;
				}
				break;
		}
	}

	@Override
	protected void onScrollRequested(int scrollOffset) {
		// The cast of getParent() to Handler depends on this check passing first.
		if (hasHandlerParent()) {
			((Handler) getParent()).dispatchEvent(1, scrollOffset);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		handleTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		handleTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
