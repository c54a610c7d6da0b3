/*
 * Runs a third-party login page inside a WebView. The activity picks a provider object from the
 * intent's sns_type extra and hosts a fragment. That fragment loads either the provider's login
 * URL or one passed in the intent, and forwards page navigation events to the provider's own
 * WebViewClient.
 */
package com.netease.huatian.module.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.service.http.HTHttpConstants;

public class SnsAuthActivity extends BaseFragmentActivity{

    public static final String SNS_TYPE = "sns_type";
    private SnsProviders.SnsProvider mSns;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type defaults to 1 when the extra is missing. mSns must be set here because the
        // fragment reads it while building its WebView.
        mSns = SnsProviders.create(this, getIntent().getIntExtra(SNS_TYPE, 1));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, new SnsAuthFragment());
        // Because commit is asynchronous, the fragment's views are created after onCreate returns,
        // by which point mSns is already set.
        ft.commit();
    }

    private String getWeiboUrl(){
        Intent intent = getIntent();
        String login_url = "";
        if(intent != null){
            login_url = intent.getStringExtra("weibo_login_url");
        }
        // A non-empty weibo_login_url extra overrides the provider's own login URL; an empty or
        // missing extra falls back to the provider's URL.
        return TextUtils.isEmpty(login_url) ? mSns.getLoginUrl() : login_url;
    }


    public static class SnsAuthFragment extends BaseFragment{

        private WebView mWebView;
        private View mLoadingLayout;

        @Override
        public View onCreateViewNR(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.sns_auth_fragment_layout, container, false);
            // Views are set up here, before onViewCreated adjusts the action bar.
            initViews(v);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            getActionBarHelper().setTitleVisible(false);
            getActionBarHelper().setHomeVisible(true);
            getActionBarHelper().setLogo(R.drawable.actionbar_logo2);
        }

        @Override
        public void initViews(View view) {
            mWebView = (WebView) view.findViewById(R.id.webview);
            mLoadingLayout = view.findViewById(R.id.loading_layout);

            initWebView();
        }

        public void initWebView(){

            mWebView.setVerticalScrollBarEnabled(false);
            mWebView.setHorizontalScrollBarEnabled(false);
            // 支持JavaScript脚本
            mWebView.getSettings().setJavaScriptEnabled(true);
            // 不启用内置的缩放机制
            mWebView.getSettings().setBuiltInZoomControls(false);
            // Wide viewport together with overview mode fits the login page to the screen width.
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUserAgentString(HTHttpConstants.getUserAgent());

            mWebView.getSettings().setDomStorageEnabled(true);
            // With caching disabled, every visit fetches the login page fresh.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebView.setWebViewClient(new WebViewClient() {
                // Fetched once when this client is created. shouldOverrideUrlLoading,
                // onPageStarted and onPageFinished all pass through to it.
                WebViewClient delegate = ((SnsAuthActivity) getActivity()).mSns.getWebViewClient();

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return delegate.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels the load instead of proceeding.
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    L.debug(this, "onLoadFinished " + url);
                    delegate.onPageFinished(view, url);

                    // The loading layout is hidden after every finished page, including redirects,
                    // and the WebView takes focus.
                    mLoadingLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.requestFocus();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                    delegate.onPageStarted(view, url, facIcon);
                }
            });
            // Requires the host to be a SnsAuthActivity, just like the cast that fetches the
            // delegate above.
            String url = ((SnsAuthActivity) getActivity()).getWeiboUrl();
            mWebView.loadUrl(url);
        }
    }
}
