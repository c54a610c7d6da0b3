/*
 * Serves as a MediaSender text check: it returns true when StringUtils.isNotEmpty accepts the
 * text, otherwise shows a short toast and returns false.
 */
package com.netease.huatian.module.msgsender;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;

public class EmptyTextChecker implements MediaSender.TextCheckerInterface {
	
	@Override
	public boolean check(String text) {
		boolean result = StringUtils.isNotEmpty(text);
		if (!result) {
			CustomToast.showShortText(ResUtil.getString(R.string.can_not_empty));
		}
		return result;
	}

}
