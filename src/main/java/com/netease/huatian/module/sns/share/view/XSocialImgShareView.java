package com.netease.huatian.module.sns.share.view;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.XBaseShareView;
import com.netease.huatian.module.sns.share.shareitem.ImgPengYouQuanShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgQQShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgQQZoneShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgSinaShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgWeiXinShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgYiXinCircleShareItem;
import com.netease.huatian.module.sns.share.shareitem.ImgYiXinShareItem;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

import java.util.ArrayList;

public class XSocialImgShareView extends XBaseShareView {
	private ShareContent shareContent;
    public XSocialImgShareView(Context context) {
        super(context);
    }

    public XSocialImgShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private ArrayList<XBaseShareItem> buildShareItems(){
    	ArrayList<XBaseShareItem> shareItems = new ArrayList<XBaseShareItem>();
		shareItems.add(new ImgWeiXinShareItem(getContext(), this.shareContent));
		shareItems.add(new ImgPengYouQuanShareItem(getContext(), this.shareContent));
		shareItems.add(new ImgSinaShareItem(getContext(), this.shareContent));
		shareItems.add(new ImgQQShareItem(getContext(), this.shareContent));
		shareItems.add(new ImgQQZoneShareItem(getContext(), this.shareContent));
		
		shareItems.add(new ImgYiXinShareItem(getContext(), this.shareContent));
		shareItems.add(new ImgYiXinCircleShareItem(getContext(), this.shareContent));
		return shareItems;
	}
    
    @Override
    public ArrayList<XBaseShareItem> getShareItems() {
    	return buildShareItems();
    }
    
    public void setShareContent(ShareContent shareContent){
    	this.shareContent = shareContent;
    }
}
