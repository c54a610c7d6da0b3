/*
 * A RelativeLayout that acts as a pass-through link for Handler events: dispatchEvent calls the
 * same method on its parent if that parent is a Handler, and otherwise discards the event.
 */
package com.netease.huatian.view.CoRViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CoRRelativeLayout extends RelativeLayout implements Handler {

	public CoRRelativeLayout(Context context, AttributeSet attrs) {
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

	public CoRRelativeLayout(Context context) {
		super(context);
	}

}
