/*
 * ScrollView that passes each onScrollChanged to a list of callbacks and swallows all touch events
 * before dispatch while needIntercept is set.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class MyScrollView extends ScrollView {

	public interface OnScrollCallback {
		public void onScroll(int l, int t, int oldl, int oldt);
	}

	private List<OnScrollCallback> callbacks = new ArrayList<OnScrollCallback>();

	boolean needIntercept = false;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addScrollCallback(OnScrollCallback callback) {
		// contains uses equals, so adding the same callback twice registers it once.
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void setNeedIntercept(boolean needIntercept) {
		this.needIntercept = needIntercept;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(needIntercept)
			return true;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Callbacks are dropped on detach, so a view that is attached again needs them added
		// again.
		callbacks.clear();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Callbacks run in registration order, after ScrollView has handled the change.
		for (OnScrollCallback callback : callbacks) {
			callback.onScroll(l, t, oldl, oldt);
		}
	}
}
