/*
 * Adds the translucent status-bar flag to a window only from KitKat (API 19) up, because older
 * systems can't make the status bar translucent.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 系统版本相关
 */
public class VersionUtils {

	/** 4.4以前的系统不能用透明状态栏 */
	public static boolean isOldVersion() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}

	public static void setupWindow(Context context, Window window) {
		if (!isOldVersion()) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
