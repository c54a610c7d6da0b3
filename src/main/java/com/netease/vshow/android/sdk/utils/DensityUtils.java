package com.netease.vshow.android.sdk.utils;

import android.content.Context;

/**
 * dp和像素换算
 */
public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}
}
