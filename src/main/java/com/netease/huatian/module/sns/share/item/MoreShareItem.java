/*
 * Share item that opens the system chooser over a plain-text ACTION_SEND intent with no package
 * set, so any app that takes text can receive the share.
 */
package com.netease.huatian.module.sns.share.item;

import android.content.Context;
import android.content.Intent;

import com.netease.huatian.R;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.action.XIntentShareAction;
import com.netease.huatian.module.sns.share.sharecore.XBaseSocialBaseShareItem;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

/**
 * Lets the user pick any app that takes plain text from the system chooser.
 */
public class MoreShareItem extends XBaseSocialBaseShareItem {

    public MoreShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }

    @Override
    public XShareAction createAction() {
        // The chooser is titled with this item's own title. Success is reported once the chooser
        // opens, before the user has picked an app or cancelled.
        return new XIntentShareAction(context, Intent.createChooser(
                XIntentShareAction.createTextIntent(shareContent, null), getTitle()));
    }

    @Override
    public XShareType getShareType() {
        // This is the type reported to the listener, whichever app the user picks from the
        // chooser.
        return XShareType.MORE;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.share_more);
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_item_more;
    }
}
