/*
 * Declares how a share list creates a row view for a position and then fills that view from a
 * share item.
 */
package com.netease.huatian.module.sns.share.sharecore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

/**
 * 分享BaseAdapter
 */
public interface BaseShareAdapter {
    View getView(int position, LayoutInflater inflater, View convertView, ViewGroup parent);
    public void bindView(int position, View convertView, XBaseShareItem shareItem);
}
