package com.netease.huatian.module.sns.share.view;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.sharecore.XBaseShareView;
import com.netease.huatian.module.sns.share.shareitem.CopyBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.PengYouQuanBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.QQBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.QQZoneBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.SinaBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.WeiXinBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.YiXinBaseShareItem;
import com.netease.huatian.module.sns.share.shareitem.YiXinCircleBaseShareItem;

import java.util.ArrayList;

public class XSocialCopyShareView extends XBaseShareView {
	private ShareContent shareContent;
	private String copyContent;

	public XSocialCopyShareView(Context context) {
		super(context);
	}

	public XSocialCopyShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ArrayList<XBaseShareItem> getShareItems() {
		ArrayList<XBaseShareItem> shareItems = new ArrayList<XBaseShareItem>();
		shareItems.add(new WeiXinBaseShareItem(getContext(), this.shareContent));
		shareItems.add(new PengYouQuanBaseShareItem(getContext(), this.shareContent));
		shareItems.add(new SinaBaseShareItem(getContext(), this.shareContent));
		shareItems.add(new QQBaseShareItem(getContext(), this.shareContent));
		shareItems.add(new QQZoneBaseShareItem(getContext(), this.shareContent));

		shareItems.add(new YiXinBaseShareItem(getContext(), this.shareContent));
		shareItems.add(new YiXinCircleBaseShareItem(getContext(), this.shareContent));
		shareItems.add(new CopyBaseShareItem(copyContent, getContext()));
		return shareItems;
	}

	public void setCopyContent(String content) {
		copyContent = content;
	}

	public void setShareContent(ShareContent shareContent) {
		this.shareContent = shareContent;
	}

}
