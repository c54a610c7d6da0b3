/*
 * Reports a share's outcome per share type: success, failure with code and message, or cancel.
 */
package com.netease.huatian.module.sns.share.sharecore;

/**
 * 分享结果回调接口
 */
public interface OnXShareListener {
    public void onShareSuccess(XShareType type);

    public void onShareFailure(XShareType type, int errCode, String msg);

    public void onShareCancel(XShareType type);

}
