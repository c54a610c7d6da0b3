/*
 * Callback interface notified with the view that received a double tap.
 */
package com.netease.huatian.widget.listener;

import android.view.View;

/**
 * 双击的监听事件
 */
public interface OnDoubleTapListener {
    void onDoubleTap(View view);
}
