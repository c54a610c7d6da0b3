/*
 * Adapts the XShareAction contract to OldQQShare, keeping the content and context given at
 * construction and building a fresh OldQQShare with the caller's listener on each share call.
 */
package com.netease.huatian.module.sns.share.action;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;
import com.netease.huatian.module.sns.share.shareplatform.OldQQShare;

public class OldQQShareAction implements XShareAction {
    private final ShareContent shareContent;
    private final Context context;

    public OldQQShareAction(ShareContent shareContent,Context context){
        this.shareContent = shareContent;
        this.context = context;
    }
    @Override
    public void share(XBaseShareItem xBaseShareItem, OnXShareListener onXShareListener) {
        // The item argument is unused; with null content no sharer is built and the listener is
        // never called.
        if(shareContent != null){
            new OldQQShare(shareContent,context,onXShareListener).share();
        }
    }
}
