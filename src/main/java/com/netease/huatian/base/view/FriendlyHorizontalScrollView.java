/*
 * Turns touch gestures on this horizontal scroll view into paired press and release notifications
 * through the inherited dispatchEvent, on API levels below Honeycomb only. All three touch entry
 * points pass the event to handleTouchEvent. The same event can arrive through several of them, so
 * touchActive lets one down send (1, 1) once and the matching up or cancel send (1, 0) once.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.huatian.view.CoRViews.CoRHorizontalScrollView;

public class FriendlyHorizontalScrollView extends CoRHorizontalScrollView {

	/**
	 * True between a sent (1, 1) and its (1, 0); this blocks duplicate sends from the several
	 * touch hooks.
	 */
	private boolean touchActive = false;
	private boolean trackingEnabled = true;

	public FriendlyHorizontalScrollView(Context context) {
		super(context);
	}

	public FriendlyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isBelowHoneycomb() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}

	private void handleTouchEvent(MotionEvent ev) {
		// On Honeycomb and later nothing is sent and touchActive never changes.
		if (!isBelowHoneycomb()) return;
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!touchActive && trackingEnabled) {
					dispatchEvent(1, 1);
					touchActive = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (touchActive && trackingEnabled) {
					dispatchEvent(1, 0);
					touchActive = false;
				}
				break;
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

	/**
	 * Turning tracking off between down and up leaves touchActive true, so no release is sent
	 * then. The next down is also skipped until an up arrives while tracking is on.
	 */
	public void setTrackingEnabled(boolean enabled) {
		trackingEnabled = enabled;
	}
}
