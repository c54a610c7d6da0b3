/*
 * Sends the content's image to the Weibo app using the image send flow in XBaseImgShare, pinned to
 * the package getPackageName returns.
 */
package com.netease.huatian.module.sns.share.shareplatform;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

/**
 * Image to Weibo.
 */
public class ImgSinaShare extends XBaseImgShare {

    public ImgSinaShare(ShareContent shareContent, Context context, OnXShareListener onXShareListener) {
        // SINA is the type reported to the listener for every outcome unless setShareType changes
        // it.
        super(shareContent, context, onXShareListener, XShareType.SINA);
    }

    @Override
    String getPackageName() {
        return "com.sina.weibo";
    }
}
