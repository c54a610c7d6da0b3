/*
 * Runs one share to a platform app: share checks the data, checks the app is installed, builds a
 * send intent pinned to that app's package and starts it, then reports success or an error code to
 * the listener through ShareListenerCallbackUtils. Subclasses give the package, and the image
 * variant overrides hasData and buildIntent. shareType only labels the reports; it does not choose
 * the package or the intent.
 */
package com.netease.huatian.module.sns.share.shareplatform;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareListenerCallbackUtils;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

/**
 * Shares text and link to a platform app through the system send intent: -1001 when the app is
 * not installed, -1005 when there is nothing to share.
 */
abstract class XBaseShare implements XShareInterface {
    static final int ERROR_NOT_INSTALLED = -1001;
    static final int ERROR_DATA = -1005;

    protected final ShareContent shareContent;
    protected final Context context;
    protected final OnXShareListener onXShareListener;
    /**
     * Not final so setShareType can change it after construction; it is read only when share
     * reports a result.
     */
    protected XShareType shareType;

    XBaseShare(ShareContent shareContent, Context context, OnXShareListener onXShareListener, XShareType shareType) {
        this.shareContent = shareContent;
        this.context = context;
        this.onXShareListener = onXShareListener;
        this.shareType = shareType;
    }

    public void setShareType(XShareType shareType) {
        this.shareType = shareType;
    }

    /**
     * The package of the platform app.
     */
    abstract String getPackageName();

    /**
     * Plain-text send; the subject is added only for a non-empty title, while the text extra is
     * always added.
     */
    protected Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(shareContent.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, getText());
        return intent;
    }

    /**
     * Content wins over title, and the url is appended after one space: content "Hi" with url "u"
     * gives "Hi u", title "T" alone gives "T", url "u" alone gives "u".
     */
    protected String getText() {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(shareContent.content)) {
            text.append(shareContent.content);
        } else if (!TextUtils.isEmpty(shareContent.title)) {
            text.append(shareContent.title);
        }
        if (!TextUtils.isEmpty(shareContent.url)) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(shareContent.url);
        }
        return text.toString();
    }

    /**
     * True when any of content, title or url is non-empty, since getText joins them.
     */
    protected boolean hasData() {
        return !TextUtils.isEmpty(getText());
    }

    @Override
    public void share() {
        // The null check comes first because hasData and getText read shareContent; an empty share
        // never reaches the install check.
        if (shareContent == null || !hasData()) {
            ShareListenerCallbackUtils.notifyError(onXShareListener, shareType, ERROR_DATA, null);
            return;
        }
        // Checked before building, so a missing app is reported as -1001 even when the content is
        // fine.
        if (!isInstalled(context, getPackageName())) {
            ShareListenerCallbackUtils.notifyError(onXShareListener, shareType, ERROR_NOT_INSTALLED, null);
            return;
        }
        // Only the image variant returns null here; for text the intent is always built.
        Intent intent = buildIntent();
        if (intent == null) {
            ShareListenerCallbackUtils.notifyError(onXShareListener, shareType, ERROR_DATA, null);
            return;
        }
        // Pinning the package keeps the system chooser from appearing, so the send goes straight
        // to the platform app.
        intent.setPackage(getPackageName());
        // Needed because context may not be an Activity, and starting an activity from another
        // kind of context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            // Success means only that the app was started; nothing here learns whether the user
            // finished the share.
            ShareListenerCallbackUtils.notifySuccess(onXShareListener, shareType);
        } catch (ActivityNotFoundException e) {
            ShareListenerCallbackUtils.notifyError(onXShareListener, shareType, ERROR_NOT_INSTALLED, e.getMessage());
        }
    }

    /**
     * Asks the package manager for the package's info; NameNotFoundException is taken as not
     * installed.
     */
    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
