/*
 * Share item that copies a fixed text instead of posting it. The text given at construction goes
 * to an XCopyShareAction, and the item reports the COPY type with its title and icon taken from
 * app resources.
 */
package com.netease.huatian.module.sns.share.shareitem;

import android.content.Context;

import com.netease.huatian.R;
import com.netease.huatian.module.sns.share.action.XCopyShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

public class CopyBaseShareItem extends XBaseShareItem {

    /**
     * Set once in the constructor and passed on unchanged to every action this item creates.
     */
    private String text;
	public CopyBaseShareItem(String text,Context context) {
		super(context);
        this.text = text;
	}

	@Override
	public XShareAction createAction() {
		// Builds a new action on each call, so actions never share state with each other.
		XCopyShareAction action = new XCopyShareAction(text, context);
		return action;
	}

	@Override
	public XShareType getShareType() {
		return XShareType.COPY;
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.living_copy_share);
	}

	@Override
	public int getIconRes() {
		return R.drawable.copy_share;
	}
}
