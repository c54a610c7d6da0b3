/*
 * Looks up the app's own package info with its meta-data and returns the channel value as text. A
 * failed lookup is swallowed and falls through to the same fallback as an absent value.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：取清单的 meta-data "UMENG_CHANNEL"，没有时为 "default"
 */
public class ChannelUtils {

	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
				return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
			}
		} catch (Exception e) {
		}
		return "default";
	}
}
