/*
 * Enumerates share targets and, for combined targets, expands one type into a share item per
 * channel. Each constant may carry channel names; only WEIXIN_PENGYOUQUAN is given any, two of
 * them, which makes isMultiChannel true for it alone. Both factory methods return a new list,
 * holding a WeiXin item then a PengYouQuan item for WEIXIN_PENGYOUQUAN and empty for every other
 * type.
 */
package com.netease.huatian.module.sns.share.sharecore;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.shareitem.ImgPengYouQuanShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgWeiXinShareItem;
import com.netease.huatian.module.sns.share.shareitem.PengYouQuanBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.WeiXinBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

import java.util.ArrayList;

public enum XShareType {
    WEIXIN, PENYOUQUAN, QQ, SINA, QZONE, COPY, YIXIN, YIXINCIRCLE, TENCENTWEIBO,
    // targets reached through a system intent
    DINGTALK, EMAIL, LINE, TWITTER, FACEBOOK, MORE, SYSTEM, IMAGE, SMS,

    // same type's different channels
    WEIXIN_PENGYOUQUAN("weixin", "weixinCircle"),
    ;

    /**
     * Holds the constructor varargs; constants declared without arguments get an empty array, not
     * null.
     */
    private String[] channels;

    XShareType(String... channels) {
        this.channels = channels;
    }

    public ArrayList<XBaseShareItem> getImgShareItemsByXShareType(Context context, ShareContent shareContent) {
        ArrayList<XBaseShareItem> imgShareItemsList = new ArrayList<>();
        switch (this) {
            case WEIXIN_PENGYOUQUAN:
                imgShareItemsList.add(new ImgWeiXinShareItem(context, shareContent));
                imgShareItemsList.add(new ImgPengYouQuanShareItem(context, shareContent));
                break;
            default:
                break;
        }
        return imgShareItemsList;
    }

    public ArrayList<XBaseShareItem> getXBaseShareItemsByXShareType(Context context, ShareContent shareContent) {
        ArrayList<XBaseShareItem> shareItemsList = new ArrayList<>();
        switch (this) {
            case WEIXIN_PENGYOUQUAN:
                shareItemsList.add(new WeiXinBaseShareItem(context, shareContent));
                shareItemsList.add(new PengYouQuanBaseShareItem(context, shareContent));
                break;
            default:
                break;
        }
        return shareItemsList;
    }

    /**
     * Needs more than one channel, so the empty array of a non-combined constant gives false.
     */
    public boolean isMultiChannel() {
        return channels != null && channels.length > 1;
    }
}
