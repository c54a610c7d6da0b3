/*
 * Base RecyclerView adapter that remembers the RecyclerView and its layout manager when it is
 * attached, so subclasses can scroll the list to an adapter position.
 */
package com.netease.huatian.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 通用基类提供
 */
public abstract class BaseAdapter extends RecyclerView.Adapter {

	private RecyclerView.LayoutManager layoutManager;
	private RecyclerView recyclerView;

	/**
	 * 滚动到指定位置
	 *
	 * @param position 指定相对于类的position
	 */

	public void scrollToPosition(int position) {
		scrollToPositionWithMode(position, false);
	}

	/**
	 * Does nothing before the adapter is attached. Non-smooth scrolling on a LinearLayoutManager
	 * pins the item to the start edge with offset 0, whereas plain scrollToPosition only scrolls
	 * until the item is visible.
	 */
	public void scrollToPositionWithMode(int position, boolean isSmooth) {
		if (recyclerView == null) {
			return;
		}
		if (isSmooth) {
			recyclerView.smoothScrollToPosition(position);
		} else {
			if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
				((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
			} else {
				recyclerView.scrollToPosition(position);
			}
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.recyclerView = recyclerView;
		// The layout manager is read once here, so one set after the adapter is never seen.
		layoutManager = recyclerView.getLayoutManager();
	}
}
