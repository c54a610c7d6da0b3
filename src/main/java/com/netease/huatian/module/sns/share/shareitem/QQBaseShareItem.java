/*
 * Share item for the QQ type. It pairs the context and share content it inherits with an
 * XDefaultSocialShareAction, and takes its title and icon from app resources. The Img and Old
 * variants override only createAction, so they keep the type, title and icon set here.
 */
package com.netease.huatian.module.sns.share.shareitem;

import android.content.Context;

import com.netease.huatian.R;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.action.XDefaultSocialShareAction;
import com.netease.huatian.module.sns.share.sharecore.XBaseSocialBaseShareItem;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

public class QQBaseShareItem extends XBaseSocialBaseShareItem{

	public QQBaseShareItem(Context context, ShareContent shareContent) {
		super(context, shareContent);
	}

	@Override
	public XShareAction createAction() {
		// Builds a new action on each call from the inherited context and share content.
		XDefaultSocialShareAction action = new XDefaultSocialShareAction(context, shareContent);
		return action;
	}

	@Override
	public XShareType getShareType() {
		return XShareType.QQ;
	}

	@Override
	public String getTitle() {
		// Looks the string up each time the method is called, so it needs a usable context.
		return context.getResources().getString(R.string.share_qq);
	}

	@Override
	public int getIconRes() {
		return R.drawable.qq;
	}

}
