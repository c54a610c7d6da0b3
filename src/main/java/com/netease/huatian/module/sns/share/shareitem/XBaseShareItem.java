/*
 * Abstract base for copy-style share items. It keeps the Context given at construction so
 * subclasses can read resources and build actions, and it declares what each item must supply: an
 * action, a type, a title and an icon.
 */
package com.netease.huatian.module.sns.share.shareitem;

import android.content.Context;

import com.netease.huatian.module.sns.share.sharecore.XShareAction;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

public abstract class XBaseShareItem {
	protected Context context;
	
	public XBaseShareItem(Context context){
		this.context = context;
	}
	
	public abstract XShareAction createAction();
	
	public abstract XShareType getShareType();
	
	public abstract String getTitle();
	
	public abstract int getIconRes();
}
