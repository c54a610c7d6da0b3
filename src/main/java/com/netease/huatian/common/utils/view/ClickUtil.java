/*
 * Click helpers for views. One enlarges a view's tappable area through its parent's TouchDelegate.
 * The other flags repeated taps that come within a set interval of each other.
 */
package com.netease.huatian.common.utils.view;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class ClickUtil {
	/**
	 * Shared by every caller, so a tap on any view counts toward the fast-click check for all
	 * views.
	 */
	private static long lastClickTime;
	public static void expandClickArea(final View view, final int top,
			final int bottom, final int left, final int right) {
		final View parent = (View) view.getParent();
		// Posting defers the work until after the parent's pending layout, so getHitRect reads the
		// laid-out position.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.setEnabled(true);
				view.getHitRect(bounds);
				// Top and left are subtracted and bottom and right added, so every argument grows
				// the area; a hit rect of (10,10,50,50) with top 5 gets top 5.
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;

				TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

				// A parent holds just one TouchDelegate, so this replaces any delegate already set
				// for a sibling.
				if (View.class.isInstance(view.getParent())) {
					((View) view.getParent()).setTouchDelegate(touchDelegate);
				}
			}
		});
	}

	/**
	 * 是否是连续快速点击
	 * 
	 * @return
	 */
	public static boolean isFastClick() {
		boolean flag = true;
		long currentClickTime = System.currentTimeMillis();
		// Taps 500 ms or more apart return false. The time is recorded even when true is returned,
		// so steady taps 300 ms apart keep returning true.
		if ((currentClickTime - lastClickTime) >= 500) {
			flag = false;
		}
		lastClickTime = currentClickTime;
		return flag;
	}

}
