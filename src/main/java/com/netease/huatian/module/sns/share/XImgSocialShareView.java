/*
 * Supplies a share view with a fixed list of seven share items meant for image content. The caller
 * stores a ShareContent through setShareContent, and each call to getShareItems builds a fresh
 * list of items, all built with that content and this view's context, so the content must be set
 * before the list is requested.
 */
package com.netease.huatian.module.sns.share;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.huatian.module.sns.share.item.ImageShareItem;
import com.netease.huatian.module.sns.share.item.WeChatShareItem;
import com.netease.huatian.module.sns.share.item.WeChatMomentsShareItem;
import com.netease.huatian.module.sns.share.item.QQShareItem;
import com.netease.huatian.module.sns.share.item.SinaWeiboShareItem;
import com.netease.huatian.module.sns.share.item.QZoneShareItem;
import com.netease.huatian.module.sns.share.item.SmsShareItem;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;
import com.netease.huatian.module.sns.share.sharecore.XBaseShareView;

import java.util.ArrayList;

public class XImgSocialShareView extends XBaseShareView {

    /**
     * Used only as a constructor argument for each item; until setShareContent runs it is null,
     * and every item is then built with null.
     */
    private ShareContent shareContent;

    public XImgSocialShareView(Context context) {
        super(context);
    }

    public XImgSocialShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShareContent(ShareContent shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * The returned list keeps the order of these adds, and new items in a new list are made on
     * every call.
     */
    private ArrayList<XBaseShareItem> buildImgShareItems() {
        ArrayList<XBaseShareItem> sharesItems = new ArrayList<>();
        sharesItems.add(new SinaWeiboShareItem(getContext(), shareContent));
        sharesItems.add(new ImageShareItem(getContext(), shareContent));
        sharesItems.add(new QQShareItem(getContext(), shareContent));
        sharesItems.add(new WeChatShareItem(getContext(), shareContent));
        sharesItems.add(new WeChatMomentsShareItem(getContext(), shareContent));
        sharesItems.add(new SmsShareItem(getContext(), shareContent));
        sharesItems.add(new QZoneShareItem(getContext(), shareContent));
        return sharesItems;
    }

    /**
     * Rebuilds rather than caching, so a later setShareContent affects the next list.
     */
    @Override
    public ArrayList<XBaseShareItem> getShareItems() {
        return buildImgShareItems();
    }
}
