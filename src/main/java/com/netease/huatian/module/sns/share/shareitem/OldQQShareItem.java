/*
 * Share item with the same type, title and icon as QQBaseShareItem, but it builds an
 * OldQQShareAction in place of the default social action.
 */
package com.netease.huatian.module.sns.share.shareitem;

import android.content.Context;

import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.action.OldQQShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;

public class OldQQShareItem extends QQBaseShareItem{

	public OldQQShareItem(Context context, ShareContent shareContent) {
		super(context, shareContent);
	}

	@Override
	public XShareAction createAction() {
		// This constructor takes the share content first and the context second, the reverse of
		// the other actions, so keep that order when you edit it.
		OldQQShareAction action = new OldQQShareAction(
				shareContent, context);
		return action;
	}
}
