/*
 * Wraps one activity's window. It turns the translucent status flag on or off from KitKat up and
 * sets the status bar colour from Lollipop up; on older systems each call does nothing.
 */
package com.netease.vshow.android.sdk.view;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色：半透明状态栏，5.0起直接设置状态栏颜色
 */
public class StatusBarTinter {

	private final Window window;

	public StatusBarTinter(Activity activity) {
		this.window = activity.getWindow();
	}

	public void setTranslucent(boolean translucent) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		if (translucent) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void setColor(int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The colour only takes effect when the window draws the system bar backgrounds
			// itself.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}
}
