/*
 * Share item for the SINA type. It pairs the context and share content it inherits with an
 * XDefaultSocialShareAction, and takes its title and icon from app resources. The Img variant
 * overrides only createAction, so it keeps the type, title and icon set here.
 */
package com.netease.huatian.module.sns.share.shareitem;

import android.content.Context;

import com.netease.huatian.R;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.action.XDefaultSocialShareAction;
import com.netease.huatian.module.sns.share.sharecore.XBaseSocialBaseShareItem;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

public class SinaBaseShareItem extends XBaseSocialBaseShareItem{

	public SinaBaseShareItem(Context context, ShareContent shareContent) {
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
		return XShareType.SINA;
	}

	@Override
	public String getTitle() {
		// Looks the string up each time the method is called, so it needs a usable context.
		return context.getResources().getString(R.string.share_xinlangweibo);
	}

	@Override
	public int getIconRes() {
		return R.drawable.sina;
	}

}
