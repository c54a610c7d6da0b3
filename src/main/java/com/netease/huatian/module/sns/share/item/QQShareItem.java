/*
 * Gives the QQ-friend image share a class in the item package; it adds nothing, so title, icon and
 * action all come from ImgQQShareItem.
 */
package com.netease.huatian.module.sns.share.item;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.shareitem.ImgQQShareItem;

/**
 * Image share to a QQ friend.
 */
public class QQShareItem extends ImgQQShareItem {

    public QQShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }
}
