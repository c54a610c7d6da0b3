/*
 * Both lookups ignore their arguments and always return an empty string.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;

/**
 * 省市编号转名称。直播服务器没有给出地区表，查不到时为空串
 */
public class RegionLookup {

	public static String getProvinceName(Context context, int provinceId) {
		return "";
	}

	public static String getCityName(Context context, int cityId) {
		return "";
	}
}
