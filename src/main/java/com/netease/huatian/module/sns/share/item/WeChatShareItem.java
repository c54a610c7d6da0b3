/*
 * Gives the WeChat-friend image share a class in the item package; it adds nothing, so title, icon
 * and action all come from ImgWeiXinShareItem.
 */
package com.netease.huatian.module.sns.share.item;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.shareitem.ImgWeiXinShareItem;

/**
 * Image share to a WeChat friend.
 */
public class WeChatShareItem extends ImgWeiXinShareItem {

    public WeChatShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }
}
