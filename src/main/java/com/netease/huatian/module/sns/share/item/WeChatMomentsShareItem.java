/*
 * Gives the WeChat Moments image share a class in the item package; it adds nothing, so title,
 * icon and action all come from ImgPengYouQuanShareItem.
 */
package com.netease.huatian.module.sns.share.item;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.shareitem.ImgPengYouQuanShareItem;

/**
 * Image share to WeChat Moments.
 */
public class WeChatMomentsShareItem extends ImgPengYouQuanShareItem {

    public WeChatMomentsShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }
}
