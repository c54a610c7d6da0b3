package com.netease.huatian.module.sns.share;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.huatian.module.sns.share.item.ImageShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgWeiXinShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgPengYouQuanShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgQQShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgSinaShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgQQZoneShareItem;
import com.netease.huatian.module.sns.share.item.SmsShareItem;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;
import com.netease.huatian.module.sns.share.sharecore.XBaseShareView;

import java.util.ArrayList;

/**
 * Offers a fixed set of seven share targets, each built around the content last passed to
 * setShareContent.
 */
public class XImgSocialShareView extends XBaseShareView {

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
     * Builds new items on every call, so each one gets the content current at that moment. Items
     * already handed out keep the content they were built with.
     */
    private ArrayList<XBaseShareItem> buildImgShareItems() {
        // List order is the order the targets are added below.
        ArrayList<XBaseShareItem> sharesItems = new ArrayList<>();
        sharesItems.add(new ImgSinaShareItem(getContext(), shareContent));
        sharesItems.add(new ImageShareItem(getContext(), shareContent));
        sharesItems.add(new ImgQQShareItem(getContext(), shareContent));
        sharesItems.add(new ImgWeiXinShareItem(getContext(), shareContent));
        sharesItems.add(new ImgPengYouQuanShareItem(getContext(), shareContent));
        sharesItems.add(new SmsShareItem(getContext(), shareContent));
        sharesItems.add(new ImgQQZoneShareItem(getContext(), shareContent));
        return sharesItems;
    }

    @Override
    public ArrayList<XBaseShareItem> getShareItems() {
        return buildImgShareItems();
    }
}
