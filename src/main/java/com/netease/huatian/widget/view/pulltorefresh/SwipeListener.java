/*
 * Groups two single-method callback interfaces, one for loading and one for refreshing.
 */
package com.netease.huatian.widget.view.pulltorefresh;

public class SwipeListener {
	
	public interface OnLoadListener {
		void onLoad();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
