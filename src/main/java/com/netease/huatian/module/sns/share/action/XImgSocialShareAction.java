/*
 * Image-sharing counterpart to the default action: the item's share type picks one of the Img
 * sharers, which is built with the content, context and listener and then started. ImgQQShare
 * serves QQ and QZONE, ImgWeiXinShare serves WEIXIN and PENYOUQUAN, and ImgYiXinShare serves YIXIN
 * and YIXINCIRCLE, each told its target through setShareType; ImgSinaShare takes none. A new
 * sharer is made for every call.
 */
package com.netease.huatian.module.sns.share.action;

import android.content.Context;

import com.netease.huatian.common.log.L;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;
import com.netease.huatian.module.sns.share.shareplatform.ImgQQShare;
import com.netease.huatian.module.sns.share.shareplatform.ImgSinaShare;
import com.netease.huatian.module.sns.share.shareplatform.ImgWeiXinShare;
import com.netease.huatian.module.sns.share.shareplatform.ImgYiXinShare;
import com.netease.huatian.module.sns.share.shareplatform.XShareInterface;

public class XImgSocialShareAction implements XShareAction{
    private final Context context;
    private final ShareContent shareContent;
    public XImgSocialShareAction(Context context,ShareContent shareContent){
        this.context = context;
        this.shareContent = shareContent;
    }
    /**
     * Covers the same types as shareByType in the default action, in a different case order; a
     * null type would throw NullPointerException at the switch.
     */
    private void shareImgByType(XBaseShareItem xBaseShareItem, OnXShareListener onXShareListener){
        final XShareType type = xBaseShareItem.getShareType();
        XShareInterface shareInterface = null;
        switch (type){
            // QZONE and QQ both use ImgQQShare, told apart only by the type set on it next.
            case QZONE:
                shareInterface = new ImgQQShare(shareContent,context,onXShareListener);
                ((ImgQQShare)shareInterface).setShareType(XShareType.QZONE);
                break;
            case WEIXIN:
                shareInterface = new ImgWeiXinShare(shareContent,context,onXShareListener);
                ((ImgWeiXinShare)shareInterface).setShareType(XShareType.WEIXIN);
                break;
            // ImgSinaShare is built without a setShareType call.
            case SINA:
                shareInterface = new ImgSinaShare(shareContent,context,onXShareListener);
                break;
            case QQ:
                shareInterface = new ImgQQShare(shareContent,context,onXShareListener);
                ((ImgQQShare)shareInterface).setShareType(XShareType.QQ);
                break;
            case PENYOUQUAN:
                shareInterface = new ImgWeiXinShare(shareContent,context,onXShareListener);
                ((ImgWeiXinShare)shareInterface).setShareType(XShareType.PENYOUQUAN);
                break;
            case YIXIN:
                shareInterface = new ImgYiXinShare(shareContent,context,onXShareListener);
                ((ImgYiXinShare)shareInterface).setShareType(XShareType.YIXIN);
                break;
            case YIXINCIRCLE:
                shareInterface = new ImgYiXinShare(shareContent,context,onXShareListener);
                ((ImgYiXinShare)shareInterface).setShareType(XShareType.YIXINCIRCLE);
                break;
        }
        // Null for COPY, SMS, WEIXIN_PENGYOUQUAN and any other unlisted type, in which case
        // nothing is shared and the listener hears nothing.
        if(shareInterface != null)
            shareInterface.share();
    }

    @Override
    public void share(XBaseShareItem xBaseShareItem, OnXShareListener onXShareListener) {
        // Null items are logged and ignored, with no callback to the listener.
        if(xBaseShareItem == null ) {
            L.log(this,"share item is null");
            return;
        }
        shareImgByType(xBaseShareItem,onXShareListener);
    }
}
