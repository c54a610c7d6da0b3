/*
 * A HorizontalScrollView that is one link in the Handler chain: dispatchEvent forwards the event
 * number and data unchanged to the parent if it implements Handler, and otherwise the event stops
 * here.
 */
package com.netease.huatian.view.CoRViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CoRHorizontalScrollView extends HorizontalScrollView implements Handler{

	public CoRHorizontalScrollView(Context context, AttributeSet attrs) {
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

	public CoRHorizontalScrollView(Context context) {
		super(context);
	}

}
