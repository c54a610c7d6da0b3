/*
 * A ViewPager that ends the Handler chain for event 1 by handing its data to onScrollRequested,
 * and forwards every other event to a Handler parent.
 */
package com.netease.huatian.view.CoRViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CoRViewPager extends ViewPager implements Handler {

	public CoRViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void dispatchEvent(int which, int data) {
		// event 1 is handled here instead of being passed up
		if (which == 1) {
			onScrollRequested(data);
		} else if (hasHandlerParent()) {
			Handler parent = (Handler) getParent();
			parent.dispatchEvent(which, data);
		}
	}

	protected boolean hasHandlerParent() {
		return (getParent() instanceof Handler);
	}

	/**
	 * Does nothing here; a subclass overrides it to act when a child drag starts (data 1) or ends
	 * (data 0).
	 */
	protected void onScrollRequested(int dx) {
	}

	public CoRViewPager(Context context) {
		super(context);
	}

}
