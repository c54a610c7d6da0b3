/*
 * Small app helpers. Two of them pass through to KeyboardUtils, and isAppInstalled asks the
 * package manager.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.view.View;

/**
 * 应用相关的工具
 */
public class AppUtils {

	public static String getUserAgent(Context context) {
		return KeyboardUtils.getUserAgent(context);
	}

	public static void hideSoftInput(Context context, View view) {
		KeyboardUtils.hideKeyboard(context, view);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Any exception here, such as an unknown package name, counts as not installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
