/*
 * Reads the display's pixel width and height from DisplayMetrics into a small holder, and offers
 * dip2px and toPixels, which both delegate to DensityUtils.dpToPx and so round the same way.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和dp换算
 */
public class DensityUtils2 {

	public static class ScreenSize {
		public int width;
		public int height;
	}

	public static ScreenSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// A fresh holder each call, so callers may change it freely.
		ScreenSize size = new ScreenSize();
		size.width = dm.widthPixels;
		size.height = dm.heightPixels;
		return size;
	}

	public static int dip2px(Context context, float dp) {
		return DensityUtils.dpToPx(context, dp);
	}

	public static int toPixels(Context context, float dp) {
		return DensityUtils.dpToPx(context, dp);
	}
}
