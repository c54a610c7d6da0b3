/*
 * A share-grid entry that sends text by SMS: the grid shows its title and icon, and a tap runs the
 * intent action that createAction builds from the share content.
 */
package com.netease.huatian.module.sns.share.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.netease.huatian.R;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.action.XIntentShareAction;
import com.netease.huatian.module.sns.share.sharecore.XBaseSocialBaseShareItem;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

/**
 * Opens the messaging app with the share text as the message body.
 */
public class SmsShareItem extends XBaseSocialBaseShareItem {

    public SmsShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }

    @Override
    public XShareAction createAction() {
        // SENDTO with a bare "smsto:" address opens a messaging app with no recipient filled in,
        // so the user picks one there.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // The body is the same text XIntentShareAction builds for the other text targets, so SMS
        // shows what they would.
        intent.putExtra("sms_body", XIntentShareAction.buildText(shareContent));
        return new XIntentShareAction(context, intent);
    }

    @Override
    public XShareType getShareType() {
        return XShareType.SMS;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.share_sms);
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_item_sms;
    }
}
