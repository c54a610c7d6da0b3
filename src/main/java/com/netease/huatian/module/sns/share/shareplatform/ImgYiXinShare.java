/*
 * Sends the content's image to the YiXin app using the image send flow in XBaseImgShare, pinned to
 * the package getPackageName returns.
 */
package com.netease.huatian.module.sns.share.shareplatform;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

/**
 * Image to YiXin or its circle, as setShareType picks.
 */
public class ImgYiXinShare extends XBaseImgShare {

    public ImgYiXinShare(ShareContent shareContent, Context context, OnXShareListener onXShareListener) {
        // YIXIN is only the starting type given to the listener's reports; setShareType can change
        // it before share.
        super(shareContent, context, onXShareListener, XShareType.YIXIN);
    }

    @Override
    String getPackageName() {
        return "im.yixin";
    }
}
