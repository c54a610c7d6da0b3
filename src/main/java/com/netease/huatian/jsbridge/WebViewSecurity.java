/*
 * Removes three named JavaScript interfaces from a WebView, only on API levels 11 through 16.
 */
package com.netease.huatian.jsbridge;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

/**
 * Webview安全相关辅助类。
 * 
 * 
 */
public class WebViewSecurity {
	public static final void applySecurity(WebView view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			removeUnsafeInterfaces(view);
		}
	}

	/**
	 * removeJavascriptInterface exists from API 11, which the caller's version check ensures; any
	 * Throwable is printed and swallowed.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static final void removeUnsafeInterfaces(WebView view) {
		try {
			view.removeJavascriptInterface("searchBoxJavaBridge_");
			view.removeJavascriptInterface("accessibility");
			view.removeJavascriptInterface("accessibilityTraversal");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
