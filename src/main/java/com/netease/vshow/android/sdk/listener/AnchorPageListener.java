package com.netease.vshow.android.sdk.listener;

import android.support.v4.app.Fragment;

/**
 * 首页主播分页的加载回调
 */
public interface AnchorPageListener {

	/** 一页加载完成，height 是主播格子的高度 */
	void onContentHeightChanged(int position, Fragment fragment, int height);

	/** 开始加载第 pageNo 页 */
	void onPageLoading(int position, Fragment fragment, int pageNo);

	void onLoadFailed(int position, Fragment fragment);
}
