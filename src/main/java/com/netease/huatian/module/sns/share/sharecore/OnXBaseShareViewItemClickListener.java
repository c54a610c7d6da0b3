/*
 * Callback for a tap on a share icon, receiving the tapped share item along with the standard
 * AdapterView click arguments.
 */
package com.netease.huatian.module.sns.share.sharecore;

import android.view.View;
import android.widget.AdapterView;

import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

/**
 * 用户点击分享图标的回调接口
 */
public interface OnXBaseShareViewItemClickListener {
    public void onItemClick(XBaseShareItem shareItem, AdapterView<?> parent,
                             View view, int position, long id);
}
