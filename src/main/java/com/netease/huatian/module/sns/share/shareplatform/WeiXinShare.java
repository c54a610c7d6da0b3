/*
 * Sends the text and link to the WeiXin app through XBaseShare's plain-text send intent, pinned to
 * the package getPackageName returns.
 */
package com.netease.huatian.module.sns.share.shareplatform;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

/**
 * Text and link to WeiXin chat or Moments, as setShareType picks.
 */
public class WeiXinShare extends XBaseShare {

    public WeiXinShare(ShareContent shareContent, Context context, OnXShareListener onXShareListener) {
        // WEIXIN is only the starting type given to the listener's reports; setShareType can
        // change it before share.
        super(shareContent, context, onXShareListener, XShareType.WEIXIN);
    }

    @Override
    String getPackageName() {
        return "com.tencent.mm";
    }
}
