/*
 * A share-grid entry that hands the share text to the system's send flow, with no target app
 * chosen in advance; the grid shows its title and icon and a tap runs createAction.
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
 * Sends the share text to whichever app the system resolves for plain text.
 */
public class SystemShareItem extends XBaseSocialBaseShareItem {

    public SystemShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }

    @Override
    public XShareAction createAction() {
        // Null goes where TwitterShareItem passes a package name, so this intent is built for the
        // whole system rather than for one app.
        return new XIntentShareAction(context, XIntentShareAction.createTextIntent(shareContent, null));
    }

    @Override
    public XShareType getShareType() {
        return XShareType.SYSTEM;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.share_system);
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_item_system;
    }
}
