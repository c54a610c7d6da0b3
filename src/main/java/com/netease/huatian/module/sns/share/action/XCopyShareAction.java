/*
 * Copies a fixed text to the system clipboard as one share action and reports the outcome as COPY,
 * whichever item is passed in.
 */
package com.netease.huatian.module.sns.share.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.module.sns.share.ShareListenerCallbackUtils;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

/**
 * Puts the item's text on the clipboard.
 */
public class XCopyShareAction implements XShareAction {
    private final String text;
    private final Context context;

    public XCopyShareAction(String text, Context context) {
        this.text = text;
        this.context = context;
    }

    @Override
    public void share(XBaseShareItem xBaseShareItem, OnXShareListener onXShareListener) {
        // Null or empty text reports -1005 and leaves the clipboard untouched.
        if (TextUtils.isEmpty(text)) {
            ShareListenerCallbackUtils.notifyError(onXShareListener, XShareType.COPY, -1005, null);
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label and replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        // Success is reported right after setPrimaryClip, without reading the clipboard back.
        ShareListenerCallbackUtils.notifySuccess(onXShareListener, XShareType.COPY);
    }
}
