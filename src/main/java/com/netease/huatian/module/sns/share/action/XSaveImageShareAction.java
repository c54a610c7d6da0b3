/*
 * Inserts the share's bitmap into the system image store, using the share's title and content as
 * the image's title and description, and reports the outcome as IMAGE.
 */
package com.netease.huatian.module.sns.share.action;

import android.content.Context;
import android.provider.MediaStore;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareListenerCallbackUtils;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

/**
 * Saves the share's bitmap to the gallery. Without a bitmap the share fails with -1005, as the
 * copy action does without text.
 */
public class XSaveImageShareAction implements XShareAction {
    private final Context context;
    private final ShareContent shareContent;

    public XSaveImageShareAction(Context context, ShareContent shareContent) {
        this.context = context;
        this.shareContent = shareContent;
    }

    @Override
    public void share(XBaseShareItem xBaseShareItem, OnXShareListener onXShareListener) {
        // This check comes before any store access, so a missing bitmap never reaches insertImage.
        if (shareContent == null || shareContent.bitmap == null) {
            ShareListenerCallbackUtils.notifyError(onXShareListener, XShareType.IMAGE, -1005, null);
            return;
        }
        // insertImage returns the new entry's URI as a string, or null when the insert fails, and
        // it runs on the calling thread.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), shareContent.bitmap,
                shareContent.title, shareContent.content);
        if (uri == null) {
            // A failed insert reports -1, which is kept apart from the -1005 used for a missing
            // bitmap.
            ShareListenerCallbackUtils.notifyError(onXShareListener, XShareType.IMAGE, -1, null);
        } else {
            ShareListenerCallbackUtils.notifySuccess(onXShareListener, XShareType.IMAGE);
        }
    }
}
