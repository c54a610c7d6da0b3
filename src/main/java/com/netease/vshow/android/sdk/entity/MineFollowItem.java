/*
 * Implementers supply a layout int, a clickable flag, and their own View built from the given
 * context, view and inflater.
 */
package com.netease.vshow.android.sdk.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 我的关注列表里的一行：自己给出布局并填好视图
 */
public interface MineFollowItem {

	int getLayout();

	boolean isClickable();

	View getView(Context context, View view, LayoutInflater inflater);
}
