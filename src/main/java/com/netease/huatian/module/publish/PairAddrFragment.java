/*
 * Shows a fixed map page in a WebView under a titled action bar, with a progress view in the
 * action bar that follows page loads. onCreateViewNR sets the address and title, then initViews
 * configures the WebView and installs a client whose start and finish callbacks show and hide the
 * shared progress view. It then starts the load. showProgress attaches that progress view to the
 * action bar. Back keys step back through WebView history before the activity is finished.
 */
package com.netease.huatian.module.publish;

import android.app.Service;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.huatian.R;
import com.netease.huatian.base.fragment.BaseLoaderFragment;
import com.netease.huatian.common.log.L;

public class PairAddrFragment extends BaseLoaderFragment implements View.OnKeyListener {
    public static String URL = "URL_STR";
    private WebView mWebView;
    private String mUrl;
    /**
     * Inflated with no parent; the WebView callbacks toggle its visibility, and showProgress
     * places it in the action bar.
     */
    private View mActionBarProgress;
    public static final int ACTION_BAR_REFRESH = 1;
    @Override
    public View onCreateViewNR(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.module_trade_wap_process, container, false);
        // The address is fixed here, and initViews reads mUrl, so this assignment must come before
        // the initViews call.
        mUrl = "http://j.map.baidu.com/y6Hzk";
        getActionBarHelper().setTitle(getString(R.string.pair_addr_title));
        getActionBarHelper().setLeftIconVisible(true);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void initViews(View rootView) {
        mActionBarProgress = View.inflate(getActivity(),
                R.layout.index_refresh_actionbar_progress, null);
        mWebView = (WebView) rootView.findViewById(R.id.webview);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        // Settings are applied before the first loadUrl so that they already hold for the initial
        // page.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setBlockNetworkLoads(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.debug(this, "shouldOverrideUrlLoading : " + url);
                // Skip Baidu's intermediate page and load the wrapped target directly
                if (url != null && url.startsWith("http://map.baidu.com/middle.html?")) {
                    // With the prefix followed by a wrapped address, only the text after the
                    // prefix's last character is loaded, so the intermediate page is never
                    // requested.
                    url = url.substring("http://map.baidu.com/middle.html?".length());
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                L.debug(this, "onReceivedSslError ");
                // Cancelling refuses the page on any certificate error, so the progress view is
                // hidden here as the load stops.
                mActionBarProgress.setVisibility(View.GONE);
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                L.debug(this, "onPageStarted : " + url);
                mActionBarProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                L.debug(this, "onPageFinished : " + url);
                super.onPageFinished(view, url);
                mActionBarProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                L.debug(this, "onLoadResource : " + url);
                super.onLoadResource(view, url);
            }
        });
        mWebView.loadUrl(mUrl);
        // loadUrl returns at once, so the progress view is attached while the page is still
        // loading.
        showProgress();
    }
    private void showProgress() {
        // A view can have only one parent, so it is detached from any earlier one before it is
        // handed to the action bar again.
        ViewGroup p = (ViewGroup) mActionBarProgress.getParent();
        if (p != null) {
            p.removeView(mActionBarProgress);
        }
        mActionBarHelper.addCustomView(ACTION_BAR_REFRESH, mActionBarProgress);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onBackClick() {
        super.onBackClick();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        // Uses the WebView's window token so that a keyboard opened by a page field is closed on
        // back.
        imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
    }
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back with history moves one page back and consumes the event; any other key, and back
        // with no history left, finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        getActivity().finish();
        return true;
    }
}
