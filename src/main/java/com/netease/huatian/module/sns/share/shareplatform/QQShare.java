/*
 * Sends the text and link to the QQ app through XBaseShare's plain-text send intent, pinned to the
 * package getPackageName returns.
 */
package com.netease.huatian.module.sns.share.shareplatform;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

/**
 * Text and link to QQ or QZone, as setShareType picks.
 */
public class QQShare extends XBaseShare {

    public QQShare(ShareContent shareContent, Context context, OnXShareListener onXShareListener) {
        // QQ is only the starting type given to the listener's reports; setShareType can change it
        // before share.
        super(shareContent, context, onXShareListener, XShareType.QQ);
    }

    @Override
    String getPackageName() {
        return "com.tencent.mobileqq";
    }
}
