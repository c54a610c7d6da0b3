/*
 * Wraps a prepared intent as a share action. Its static helpers build the plain-text ACTION_SEND
 * intent and the share text that the item classes pass in. share first checks that some installed
 * activity answers the intent, then starts it. It reports success as soon as the activity starts,
 * not when the other app finishes.
 */
package com.netease.huatian.module.sns.share.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareListenerCallbackUtils;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

/**
 * Hands the share to another app through an intent. A target that no installed app answers is
 * reported with -1001 (not installed).
 */
public class XIntentShareAction implements XShareAction {
    private final Context context;
    private final Intent intent;

    public XIntentShareAction(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * Title, content and link, one per line, leaving out the empty ones.
     */
    public static String buildText(ShareContent shareContent) {
        StringBuilder builder = new StringBuilder();
        if (shareContent != null) {
            // Parts are joined in the order title, content, link; for example, title "A", empty
            // content and link "u" give "A\nu", and a null shareContent gives "".
            for (String part : new String[]{shareContent.title, shareContent.content, shareContent.url}) {
                if (!TextUtils.isEmpty(part)) {
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append(part);
                }
            }
        }
        return builder.toString();
    }

    /**
     * A plain-text ACTION_SEND intent, limited to one app when packageName is given.
     */
    public static Intent createTextIntent(ShareContent shareContent, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is added only for a non-empty title, while EXTRA_TEXT is always set, even to
        // "".
        if (shareContent != null && !TextUtils.isEmpty(shareContent.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, buildText(shareContent));
        // A null package leaves the intent open to any app that takes text, which MoreShareItem
        // relies on for its chooser.
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return intent;
    }

    @Override
    public void share(XBaseShareItem xBaseShareItem, OnXShareListener onXShareListener) {
        // No activity resolving the intent is reported as -1001 under the item's share type, and
        // nothing is started.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            ShareListenerCallbackUtils.notifyError(onXShareListener, xBaseShareItem.getShareType(), -1001, null);
            return;
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; the flag
        // is added to the stored intent itself.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            ShareListenerCallbackUtils.notifySuccess(onXShareListener, xBaseShareItem.getShareType());
        } catch (ActivityNotFoundException e) {
            ShareListenerCallbackUtils.notifyError(onXShareListener, xBaseShareItem.getShareType(), -1001, e.getMessage());
        }
    }
}
