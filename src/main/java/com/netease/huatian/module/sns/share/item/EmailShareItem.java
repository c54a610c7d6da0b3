/*
 * Share item that opens a mail app prefilled with the share, through an ACTION_SENDTO intent
 * handed to XIntentShareAction.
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
 * Opens a mail app with the share title as subject and the share text as body.
 */
public class EmailShareItem extends XBaseSocialBaseShareItem {

    public EmailShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }

    @Override
    public XShareAction createAction() {
        // ACTION_SENDTO with a bare "mailto:" restricts the candidates to mail apps and leaves the
        // recipient for the user to fill in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (shareContent != null) {
            // Unlike createTextIntent, the subject is set here even when the title is null or
            // empty.
            intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.title);
        }
        // The body comes from buildText, so it repeats the title on its first line before the
        // content and link.
        intent.putExtra(Intent.EXTRA_TEXT, XIntentShareAction.buildText(shareContent));
        // No mail app installed means the intent does not resolve, and the share reports -1001.
        return new XIntentShareAction(context, intent);
    }

    @Override
    public XShareType getShareType() {
        return XShareType.EMAIL;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.share_email);
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_item_email;
    }
}
