/*
 * Shows a recharge service page, taken from the "url" extra, in a WebView under a title bar. Links
 * starting with uppay: are handed to another app through ACTION_VIEW, and http and https links
 * load in place. Any other link is neither loaded nor launched, and downloads are also handed out
 * through ACTION_VIEW. The back key steps back through page history first, while the title bar's
 * back button finishes the activity at once.
 */
package com.netease.vshow.android.sdk.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.utils.DefaultWebChromeClient;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.LoginWebViewClient;

public class RechargeServiceWebviewActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private Button backButton;
    private Button moreButton;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_web);
        // A failure anywhere in setup is printed, and the screen stays up with whatever was set
        // before the failure.
        try {
            String url = getIntent().getStringExtra("url");
            setupWebView(url);
            // 标题
            titleText = (TextView) findViewById(R.id.login_title);
            titleText.setText(R.string.recharge_service_title);
            // 返回
            backButton = (Button) findViewById(R.id.mine_bt_back);
            backButton.setOnClickListener(this);
            moreButton = (Button) findViewById(R.id.mine_bt_more);
            moreButton.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupWebView(String url) {
        webView = (WebView) findViewById(R.id.register);
        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new DefaultWebChromeClient());

        // A WebView keeps only one WebViewClient, so this anonymous client replaces the
        // LoginWebViewClient set above; the chrome client stays.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. uppay: links are
                // started in another app and ignored if no app handles them; http: and https:
                // links return false and load here; a link such as tel: is neither loaded nor
                // launched.
                boolean rtn = true;
                LogUtils.log("jdoe", "shouldOverrideUrlLoading: " + url);
                if (url != null && url.startsWith("uppay:")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    rtn = false;
                }

                return rtn;
            }
        });
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 设置useragent
        webSettings.setUserAgentString(KeyboardUtils.getUserAgent(this));

        // Each download URL is passed to any app that can view it, and a failure to start one is
        // ignored.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtils.log("jdoe", "onDownloadStart");
                try {
                    // 调用外部浏览器下载文件
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mine_bt_back) {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with page history goes back one page and consumes the key; back without history
        // finishes the activity; every other key returns false.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

}
