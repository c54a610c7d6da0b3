/*
 * Gives the QZone image share a class in the item package; it adds nothing, so title, icon and
 * action all come from ImgQQZoneShareItem.
 */
package com.netease.huatian.module.sns.share.item;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.shareitem.ImgQQZoneShareItem;

/**
 * Image share to QZone.
 */
public class QZoneShareItem extends ImgQQZoneShareItem {

    public QZoneShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }
}
