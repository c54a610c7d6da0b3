/*
 * Share item for the YIXINCIRCLE type. It pairs the context and share content it inherits with an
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

public class YiXinCircleBaseShareItem extends XBaseSocialBaseShareItem{

	public YiXinCircleBaseShareItem(Context context, ShareContent shareContent) {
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
		return XShareType.YIXINCIRCLE;
	}

	@Override
	public String getTitle() {
		// Context.getString gives the same result as going through getResources(), and it also
		// needs a usable context.
		return context.getString(R.string.yixin_circle);
	}

	@Override
	public int getIconRes() {
		return R.drawable.yixin_circle;
	}

}
