/*
 * Abstract share item that passes the context to XBaseShareItem and keeps a ShareContent in a
 * protected field for subclasses.
 */
package com.netease.huatian.module.sns.share.sharecore;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

public abstract class XBaseSocialBaseShareItem extends XBaseShareItem {
    protected ShareContent shareContent;
    public XBaseSocialBaseShareItem(Context context,ShareContent shareContent) {
        super(context);
        this.shareContent = shareContent;
    }

}
