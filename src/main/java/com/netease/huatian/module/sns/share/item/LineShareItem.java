/*
 * Share item that sends the share text to one app only. It wraps a plain-text ACTION_SEND intent,
 * restricted to the package named in createAction, in an XIntentShareAction, and supplies its own
 * title string and icon.
 */
package com.netease.huatian.module.sns.share.item;

import android.content.Context;

import com.netease.huatian.R;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.action.XIntentShareAction;
import com.netease.huatian.module.sns.share.sharecore.XBaseSocialBaseShareItem;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

/**
 * Sends the share text to LINE.
 */
public class LineShareItem extends XBaseSocialBaseShareItem {

    public LineShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }

    @Override
    public XShareAction createAction() {
        // Because the intent is bound to that package, a device without it gets -1001 from
        // XIntentShareAction instead of a fallback to another app.
        return new XIntentShareAction(context, XIntentShareAction.createTextIntent(shareContent, "jp.naver.line.android"));
    }

    @Override
    public XShareType getShareType() {
        // XIntentShareAction passes this type to the listener on both success and error.
        return XShareType.LINE;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.share_line);
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_item_line;
    }
}
