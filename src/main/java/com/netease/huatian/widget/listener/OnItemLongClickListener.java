/*
 * Long-press callback receiving the view and position, returning a boolean.
 */
package com.netease.huatian.widget.listener;

import android.view.View;

/**
 * 长按的监听事件
 */
public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
