/*
 * Converts dp to pixels and pixels to sp using the current display metrics.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;

/**
 * dp和像素换算
 */
public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to nearest for positive values: 3dp at density 1.5
		// is 4.5 + 0.5 = 5px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 像素换成sp */
	public static float px2sp(Context context, float px) {
		// Divides by scaledDensity, which includes the user's font scale, and does not round.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
