/*
 * A FrameLayout that takes part in a chain of Handler views: each dispatchEvent call is passed
 * unchanged to the direct parent when that parent is a Handler, and is dropped where the chain of
 * Handlers ends.
 */
package com.netease.huatian.view.CoRViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CoRFrameLayout extends FrameLayout implements Handler{

	public CoRFrameLayout(Context context, AttributeSet attrs) {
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
	
	public CoRFrameLayout(Context context) {
		super(context);
	}

}
