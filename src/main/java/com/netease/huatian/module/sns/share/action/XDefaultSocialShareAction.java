/*
 * Routes a share request to a platform sharer chosen by the item's share type. The context and
 * content fixed at construction go into a new sharer built on each call, together with the
 * caller's listener, and that sharer's share() is then run. WeiXinShare, QQShare and YiXinShare
 * each cover two targets, so the target is set on them right after construction; SinaShare is
 * built without one.
 */
package com.netease.huatian.module.sns.share.action;

import android.content.Context;

import com.netease.huatian.common.log.L;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;
import com.netease.huatian.module.sns.share.shareplatform.QQShare;
import com.netease.huatian.module.sns.share.shareplatform.SinaShare;
import com.netease.huatian.module.sns.share.shareplatform.WeiXinShare;
import com.netease.huatian.module.sns.share.shareplatform.XShareInterface;
import com.netease.huatian.module.sns.share.shareplatform.YiXinShare;

public class XDefaultSocialShareAction implements XShareAction{
    private final Context context;
    private final ShareContent shareContent;
    public XDefaultSocialShareAction(Context context,ShareContent shareContent){
        this.context = context;
        this.shareContent = shareContent;
    }

    /**
     * Switching on a null type throws NullPointerException, so getShareType must not return null
     * here.
     */
    private void shareByType(XBaseShareItem xBaseShareItem, OnXShareListener onXShareListener){
        final XShareType type = xBaseShareItem.getShareType();
        XShareInterface shareInterface = null;
        switch (type){
            // WEIXIN and PENYOUQUAN differ only in the type passed to setShareType on the same
            // WeiXinShare class.
            case WEIXIN:
                shareInterface = new WeiXinShare(shareContent, context, onXShareListener);
                ((WeiXinShare) shareInterface).setShareType(XShareType.WEIXIN);
                break;
            case PENYOUQUAN:
                shareInterface = new WeiXinShare(shareContent, context, onXShareListener);
                ((WeiXinShare) shareInterface).setShareType(XShareType.PENYOUQUAN);
                break;
            case QQ:
                shareInterface = new QQShare(shareContent, context, onXShareListener);
                ((QQShare) shareInterface).setShareType(XShareType.QQ);
                break;
            case QZONE:
                shareInterface = new QQShare(shareContent, context, onXShareListener);
                ((QQShare) shareInterface).setShareType(XShareType.QZONE);
                break;
            // SinaShare is the only sharer here that gets no setShareType call.
            case SINA:
                shareInterface = new SinaShare(shareContent, context, onXShareListener);
                break;
            case YIXIN:
                shareInterface = new YiXinShare(shareContent, context, onXShareListener);
                ((YiXinShare) shareInterface).setShareType(XShareType.YIXIN);
                break;
            case YIXINCIRCLE:
                shareInterface = new YiXinShare(shareContent, context, onXShareListener);
                ((YiXinShare) shareInterface).setShareType(XShareType.YIXINCIRCLE);
                break;
        }
        // shareInterface stays null for COPY, TENCENTWEIBO, WEIXIN_PENGYOUQUAN and the other
        // unlisted types, so such requests end silently with no listener callback.
        if(shareInterface != null)
            shareInterface.share();
    }

    @Override
    public void share(XBaseShareItem item, OnXShareListener onXShareListener) {
        // A null item is logged and dropped without notifying the listener.
        if(item == null ) {
            L.log(this,"share item is null");
            return;
        }
        shareByType(item,onXShareListener);
    }
}
