/*
 * Routes WeChat SDK responses either to a pending share listener or to the inherited authorization
 * handling. setShareCallback stores the listener and share type in static fields, so it has to be
 * called before the share starts. onResp then maps the response code to success, cancel or error,
 * clears that state and closes the activity.
 */
package com.netease.huatian.wxapi;

import com.netease.huatian.common.log.L;
import com.netease.huatian.module.sns.share.ShareListenerCallbackUtils;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.oauth.WXAuthHandleActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信开放平台授权认证、分享入口类
 */
public class WXEntryActivity extends WXAuthHandleActivity {
    /**
     * One-shot and shared by all instances: set by setShareCallback and cleared after the first
     * response. While it is null, responses go to the authorization handler.
     */
    private static OnXShareListener shareListener;
    private static XShareType shareType = XShareType.WEIXIN;

    public static void setShareCallback(OnXShareListener listener, XShareType type) {
        shareListener = listener;
        shareType = type;
    }

    @Override
    public void onResp(BaseResp resp) {
        L.info("HuaTian_WXEntryActivity", "onResp resp type: " + resp.getType() + " openId: " + resp.openId + " errorCode: " + resp.errCode + " errorStr: " + resp.errStr);
        // A registered listener means the response belongs to a share, so the parent never sees
        // it.
        if (shareListener != null) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ShareListenerCallbackUtils.notifySuccess(shareListener, shareType);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ShareListenerCallbackUtils.notifyCancel(shareListener, shareType);
                    break;
                default:
                    ShareListenerCallbackUtils.notifyError(shareListener, shareType, resp.errCode, resp.errStr);
                    break;
            }
            // Reset so a later authorization response is not taken as a share result, and so the
            // next share defaults to WEIXIN unless a type is set again.
            shareListener = null;
            shareType = XShareType.WEIXIN;
            finish();
            return;
        }
        super.onResp(resp);
    }
}
