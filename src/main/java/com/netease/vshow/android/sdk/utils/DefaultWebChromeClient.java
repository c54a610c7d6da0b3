/*
 * WebView chrome client that logs each JavaScript alert message and dismisses it at once instead
 * of showing a dialog.
 */
package com.netease.vshow.android.sdk.utils;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页的JS弹框直接确认，不弹出系统对话框
 */
public class DefaultWebChromeClient extends WebChromeClient {

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		LogUtils.log("webview", "alert: " + message);
		// Confirming and returning true marks the alert handled, so the WebView shows no dialog
		// and the page's script resumes.
		result.confirm();
		return true;
	}
}
