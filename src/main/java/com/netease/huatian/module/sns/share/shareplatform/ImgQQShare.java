/*
 * Sends the content's image to the QQ app using the image send flow in XBaseImgShare, pinned to
 * the package getPackageName returns.
 */
package com.netease.huatian.module.sns.share.shareplatform;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

/**
 * Image to QQ or QZone, as setShareType picks.
 */
public class ImgQQShare extends XBaseImgShare {

    public ImgQQShare(ShareContent shareContent, Context context, OnXShareListener onXShareListener) {
        // QQ is only the starting type given to the listener's reports; setShareType can change it
        // before share.
        super(shareContent, context, onXShareListener, XShareType.QQ);
    }

    @Override
    String getPackageName() {
        return "com.tencent.mobileqq";
    }
}
