/*
 * Takes a payment-result broadcast and, if its ResultURL extra is an http or https address, loads
 * it into the WebView held by WapProcessFragment when one exists.
 */
package com.netease.huatian.module.trade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.Utils;

/**
 * 用于接收银联支付的结果
 */
public class UnionPayReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        L.debug(this,"unionpay 222");
        L.debug(this, intent.toString());
        L.debug(this, intent.getAction());
        L.debug(this, intent.getDataString());
        L.debug(this, intent.getScheme());
        L.debug(this, intent.getScheme());
        L.debug(this, intent.getStringExtra("ResultURL"));
        String returnUrl = intent.getStringExtra("ResultURL");
        if (!Utils.isBlank(returnUrl) && isWebUrl(returnUrl)) {
            WebView webView = WapProcessFragment.mWebView;
            if (webView != null) {
                webView.loadUrl(returnUrl);
            }
        }
    }

    /**
     * The value is trimmed before parsing and compared case-insensitively, so a value with leading
     * spaces and an upper-case HTTPS scheme passes. A string with no scheme yields null and fails
     * both checks.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
