/*
 * Appends thumbnail query parameters to an image URL; build is an alias of buildUrl.
 */
package com.netease.vshow.android.sdk.utils;

/**
 * 图片缩略图地址：在原地址后加缩略参数
 */
public class ImageUrlBuilder {

	public static String buildUrl(String url, int width, int height, int type) {
		if (StringUtils.isEmpty(url)) {
			return url;
		}
		// Joins with & if the URL already has a query, e.g. "a.jpg" with 100, 80, 1 becomes
		// "a.jpg?imageView&thumbnail=100x80&type=1"; null or empty URLs come back unchanged.
		return url + (url.contains("?") ? "&" : "?") + "imageView&thumbnail=" + width + "x" + height
				+ "&type=" + type;
	}

	public static String build(String url, int width, int height, int type) {
		return buildUrl(url, width, height, type);
	}
}
