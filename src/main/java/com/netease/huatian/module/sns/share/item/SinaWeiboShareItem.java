/*
 * Gives the Weibo image share a class in the item package; it adds nothing, so title, icon and
 * action all come from ImgSinaShareItem.
 */
package com.netease.huatian.module.sns.share.item;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.shareitem.ImgSinaShareItem;

/**
 * Image share to Sina Weibo.
 */
public class SinaWeiboShareItem extends ImgSinaShareItem {

    public SinaWeiboShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }
}
