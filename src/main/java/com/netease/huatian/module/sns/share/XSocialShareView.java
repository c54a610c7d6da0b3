/*
 * Supplies a share view with a fixed list of seven share items, and is the parent of the copy
 * variant, which adds to this list. A ShareContent stored through setShareContent is handed to
 * each item when getShareItems builds a fresh list, so it must be set before the list is
 * requested.
 */
package com.netease.huatian.module.sns.share;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.huatian.module.sns.share.item.DingTalkShareItem;
import com.netease.huatian.module.sns.share.item.EmailShareItem;
import com.netease.huatian.module.sns.share.item.LineShareItem;
import com.netease.huatian.module.sns.share.item.TwitterShareItem;
import com.netease.huatian.module.sns.share.item.FacebookShareItem;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;
import com.netease.huatian.module.sns.share.item.MoreShareItem;
import com.netease.huatian.module.sns.share.item.SystemShareItem;
import com.netease.huatian.module.sns.share.sharecore.XBaseShareView;

import java.util.ArrayList;

public class XSocialShareView extends XBaseShareView {

    /**
     * Private, so subclasses set it only through setShareContent; stays null until then, and items
     * built meanwhile get null.
     */
    private ShareContent shareContent;

    public XSocialShareView(Context context) {
        super(context);
    }

    public XSocialShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * The list order follows these adds; subclasses that append items place them after the last
     * one here.
     */
    private ArrayList<XBaseShareItem> buildShareItems() {
        ArrayList<XBaseShareItem> sharesItems = new ArrayList<>();
        sharesItems.add(new DingTalkShareItem(getContext(), shareContent));
        sharesItems.add(new EmailShareItem(getContext(), shareContent));
        sharesItems.add(new LineShareItem(getContext(), shareContent));
        sharesItems.add(new TwitterShareItem(getContext(), shareContent));
        sharesItems.add(new FacebookShareItem(getContext(), shareContent));
        sharesItems.add(new MoreShareItem(getContext(), shareContent));
        sharesItems.add(new SystemShareItem(getContext(), shareContent));
        return sharesItems;
    }

    /**
     * Each call builds new items and a new list, so a caller may add to the returned list without
     * affecting later calls.
     */
    @Override
    public ArrayList<XBaseShareItem> getShareItems() {
        return buildShareItems();
    }
}
