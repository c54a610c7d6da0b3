/*
 * Extends the pull-to-refresh web view so that readiness to pull down or up is asked of the page's
 * script instead of being decided natively. Creating the web view also registers a bridge object
 * under the name "ptr". Each readiness check fires a script call and returns the value the
 * matching flag already holds; both flags start false.
 */
package com.netease.vshow.android.sdk.pulltorefresh.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.netease.vshow.android.sdk.pulltorefresh.PullToRefreshWebView;

import java.util.concurrent.atomic.AtomicBoolean;

public class PullToRefreshWebView2 extends PullToRefreshWebView {

    private PtrJavascriptBridge jsBridge;
    private final AtomicBoolean pullDownReady = new AtomicBoolean(false);
    private final AtomicBoolean pullUpReady = new AtomicBoolean(false);

    public PullToRefreshWebView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = super.createRefreshableView(context, attrs);
        jsBridge = new PtrJavascriptBridge();
        // The name "ptr" is the global object name that page script sees for this bridge.
        webView.addJavascriptInterface(jsBridge, "ptr");
        return webView;
    }

    @Override
    protected boolean isReadyForPullDown2() {
        ((WebView) getRefreshableView()).loadUrl("javascript:isReadyForPullDown();");
        // loadUrl runs the script asynchronously, so this returns the flag's value from before
        // this call, not the page's answer to it.
        return pullDownReady.get();
    }

    @Override
    protected boolean isReadyForPullUp2() {
        ((WebView) getRefreshableView()).loadUrl("javascript:isReadyForPullUp();");
        return pullUpReady.get();
    }

    final class PtrJavascriptBridge {

        PtrJavascriptBridge() {
        }

    }

}
