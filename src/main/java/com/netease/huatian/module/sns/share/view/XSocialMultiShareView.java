package com.netease.huatian.module.sns.share.view;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.huatian.module.sns.share.sharecore.XBaseShareView;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

import java.util.ArrayList;

public class XSocialMultiShareView extends XBaseShareView {
    private ArrayList<XBaseShareItem> shareItems;
    public XSocialMultiShareView(Context context) {
        super(context);
    }

    public XSocialMultiShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ArrayList<XBaseShareItem> getShareItems() {
        return shareItems;
    }
    
    public void setShareItems(ArrayList<XBaseShareItem> shareItems){
        this.shareItems = shareItems;
    }
}
