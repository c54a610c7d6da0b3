/*
 * Adds nothing to PreferenceHelper, so it reads and writes the same preferences file.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;

/**
 * 首页缓存的配置（Logo、下载地址），存在直播的配置文件里
 */
public class PrefsStore extends PreferenceHelper {

	public PrefsStore(Context context) {
		super(context);
	}
}
