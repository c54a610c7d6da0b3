/*
 * Single operation that shares an item and reports to a listener.
 */
package com.netease.huatian.module.sns.share.sharecore;

import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

public interface XShareAction {
    public void share(XBaseShareItem xBaseShareItem, OnXShareListener onXShareListener);
}
