/*
 * Extends the social share view by appending one copy item after the inherited items. The text for
 * that item is stored through setCopyContent and read each time the list is built.
 */
package com.netease.huatian.module.sns.share;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.huatian.module.sns.share.item.CopyShareItem;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

import java.util.ArrayList;

public class XSocailCopyShareView extends XSocialShareView {

    private String copyContent;

    public XSocailCopyShareView(Context context) {
        super(context);
    }

    public XSocailCopyShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCopyContent(String content) {
        copyContent = content;
    }

    /**
     * Takes the parent's freshly built list, falls back to an empty list on null, then adds the
     * copy item last with the current copyContent, which is null if never set.
     */
    @Override
    public ArrayList<XBaseShareItem> getShareItems() {
        ArrayList<XBaseShareItem> shareItems = super.getShareItems();
        if (shareItems == null) {
            shareItems = new ArrayList<>();
        }
        shareItems.add(new CopyShareItem(copyContent, getContext()));
        return shareItems;
    }
}
