/*
 * Keeps every link in the same WebView by loading it there and reporting the navigation handled.
 */
package com.netease.vshow.android.sdk.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 登录、注册和充值网页：链接都在本WebView里打开
 */
public class LoginWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
