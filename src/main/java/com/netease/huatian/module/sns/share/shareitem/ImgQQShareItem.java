/*
 * Share item with the same type, title and icon as QQBaseShareItem, but it builds an
 * XImgSocialShareAction in place of the default social action.
 */
package com.netease.huatian.module.sns.share.shareitem;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.action.XImgSocialShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;

public class ImgQQShareItem extends QQBaseShareItem{

	public ImgQQShareItem(Context context, ShareContent shareContent) {
		super(context, shareContent);
	}

	@Override
	public XShareAction createAction() {
		// Gets the inherited context and share content, and builds a new action on each call.
		XImgSocialShareAction action = new XImgSocialShareAction(context, shareContent);
		return action;
	}
}
