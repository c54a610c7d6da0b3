/*
 * Single-method callback interface that passes one boolean state flag to its implementer.
 */
package com.netease.huatian.widget.listener;

/**
 * 滑动到底部和顶部的监听事件
 */
public interface OnScrollToTopAndBottomListener {
    void onScrollToTopAndBottom(boolean state);
}
