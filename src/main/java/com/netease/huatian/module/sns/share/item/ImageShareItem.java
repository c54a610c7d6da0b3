/*
 * Share item that saves the share image to the gallery instead of sending it to another app, using
 * XSaveImageShareAction.
 */
package com.netease.huatian.module.sns.share.item;

import android.content.Context;

import com.netease.huatian.R;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.action.XSaveImageShareAction;
import com.netease.huatian.module.sns.share.sharecore.XBaseSocialBaseShareItem;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

/**
 * Saves the share image to the gallery.
 */
public class ImageShareItem extends XBaseSocialBaseShareItem {

    public ImageShareItem(Context context, ShareContent shareContent) {
        super(context, shareContent);
    }

    @Override
    public XShareAction createAction() {
        // The action only needs shareContent.bitmap; without it the share fails with -1005 under
        // IMAGE.
        return new XSaveImageShareAction(context, shareContent);
    }

    @Override
    public XShareType getShareType() {
        // XSaveImageShareAction reports IMAGE itself rather than asking the item for this type.
        return XShareType.IMAGE;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.share_save_image);
    }

    @Override
    public int getIconRes() {
        return R.drawable.share_item_image;
    }
}
