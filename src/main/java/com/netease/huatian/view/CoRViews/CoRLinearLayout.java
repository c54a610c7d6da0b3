/*
 * A LinearLayout that relays child events upward: dispatchEvent hands which and data to the parent
 * when it implements Handler, and does nothing when it does not, ending the chain there.
 */
package com.netease.huatian.view.CoRViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CoRLinearLayout extends LinearLayout implements Handler {

	public CoRLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean hasHandlerParent() {
		return (getParent() instanceof Handler);
	}

	@Override
	public void dispatchEvent(int which, int data) {
		if (hasHandlerParent()) {
			Handler parent = (Handler) getParent();
			parent.dispatchEvent(which, data);
		}
	}

	public CoRLinearLayout(Context context) {
		super(context);
	}

}
