package com.netease.huatian.module.sns.share.item;

import android.content.Context;

import com.netease.huatian.module.sns.share.shareitem.CopyBaseShareItem;

/**
 * Copies the given text to the clipboard.
 */
public class CopyShareItem extends CopyBaseShareItem {

    public CopyShareItem(String text, Context context) {
        super(text, context);
    }
}
