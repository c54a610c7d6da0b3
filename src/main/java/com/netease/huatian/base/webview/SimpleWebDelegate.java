/*
 * Drives a WebView hosted by a Fragment. The constructor resolves the start URL and parses its
 * style, createView builds and configures the WebView and starts the first load, and the fragment
 * forwards action clicks, activity results, back presses and destroy here. Link clicks go first to
 * the cookie handler, then to UrlOverrideHandler, which calls back into this class through
 * IOverrideCallback for sharing, toasts, intents, in-place loads and finishing. webData is shared
 * state: its url is rewritten once at construction and later compared against each finished page.
 * createActionBarHelper must run before createView, because actionBar is passed to the style proxy
 * and dereferenced there.
 */
package com.netease.huatian.base.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.actionbar.ActionBarHelper;
import com.netease.huatian.base.R;
import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.KeyBoardUtil;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.service.http.HTHttpConstants;
import com.netease.huatian.service.web.IWebService;

import java.lang.reflect.Field;

public class SimpleWebDelegate implements UrlOverrideHandler.IOverrideCallback, SimpleWebChromeClient.WapTitleListener {
    protected WebViewUploadCallback uploadCallback;
    private SimpleWebActionBar actionBar;
    private Fragment fragment;
    private IWebService.IWebShare webShare;
    private WebFragmentStyleProxy styleProxy;
    private UrlOverrideHandler urlOverrideHandler;
    private AccessCookieHandler cookieHandler;
    private IWebService.WebData webData;
    private WebView webView;
    /**
     * Last URL loaded in place by openUrl. Refresh reloads it in preference to the current page,
     * and it stays null until openUrl loads something.
     */
    private String lastUrl;

    private IWebService.IWebCallback webCallback;

    /**
     * Order matters here: webCallback and both handlers must exist before resolveUrl, which uses
     * all three. The style proxy then parses the already resolved URL, so a router redirect can
     * change which style applies.
     */
    public SimpleWebDelegate(Fragment fragment, IWebService.WebData data) {
        this.fragment = fragment;
        this.webData = data;
        if (fragment instanceof IWebService.IWebCallback) {
            this.webCallback = (IWebService.IWebCallback) fragment;
        }
        FragmentActivity activity = fragment.getActivity();
        KeyBoardUtil.hideKeyBoardImmediately(activity);
        urlOverrideHandler = new UrlOverrideHandler(this);
        cookieHandler = new AccessCookieHandler();
        webData.url = resolveUrl(data.url, data.extras);
        styleProxy = new WebFragmentStyleProxy(activity);
        styleProxy.parseStyle(webData.url);
        webShare = IWebService.Default.getService().createShare(fragment);
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUserAgentString(HTHttpConstants.getUserAgent());
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.clearFocus();
        if (webShare != null) {
            // The share view is exposed to page scripts as the global object droid, and only when
            // a share service exists.
            webView.addJavascriptInterface(webShare.getShareView(), "droid");
        }
        webView.setWebChromeClient(createChromeClient());
        setupWebViewClient();
        // Downloads are not handled inside the WebView. The URL goes out as an ACTION_VIEW intent,
        // which startIntent drops when the activity is gone or finishing.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startIntent(intent);
            }
        });
        if (NetworkUtils.isNetworkAvailable()) {
            syncCookies();
            cookieHandler.loadUrl(webView, webData.url);
            showLoading(true);
        } else {
            showToast(ResUtil.getString(R.string.network_unavailable));
        }
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                L.info("test", "onPageFinished : " + url);
                showLoading(false);
                super.onPageFinished(view, url);
                // onPageReady runs only when the finished URL equals the resolved start URL
                // exactly, so redirects and later pages skip it. The loading indicator is hidden
                // and the web callback is told for every page.
                if (TextUtils.equals(url, webData.url)) {
                    onPageReady(webView);
                }
                webView.setVisibility(View.VISIBLE);
                if (webCallback != null) {
                    webCallback.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    // Any SSL error cancels the load rather than proceeding.
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // sms: links are consumed with a toast and never opened.
                if (url.startsWith("sms:")) {
                    CustomToast.showShortText("操作失败，请 “手动发送短信”");
                    return true;
                }
                // This check short-circuits: the cookie handler's redirect check runs first, and
                // UrlOverrideHandler is consulted only if it declines. A true result keeps the
                // WebView from loading the URL itself.
                boolean consumed = cookieHandler.handleTenpayRedirect(view, url) ||
                        urlOverrideHandler.shouldOverrideUrl(fragment.getActivity(), view, url,
                                webData.keyFrom, webData.type);
                return consumed;
            }
        });
    }

    private WebView createWebView(LayoutInflater inflater, ViewGroup container) {
        WebView customView;
        // Uses the style proxy's WebView when it supplies one built around the action bar;
        // otherwise it creates a plain WebView on the container's context.
        if (styleProxy != null && (customView = styleProxy.createWebView(actionBar)) != null) {
            return customView;
        }
        return new WebView(container.getContext());
    }

    private void onPageReady(WebView webView) {
        // With cookie sync enabled, the share service is attached to the page. Otherwise the
        // keyboard is toggled, except for the batch_type type.
        if (cookieHandler.getSyncEnabled()) {
            if (webShare != null) {
                webShare.attachWebView(webView);
            }
        } else {
            if (!"batch_type".equals(webData.type)) {
                KeyBoardUtil.toggleKeyBoard(fragment.getActivity());
            }
        }
    }

    private void showLoading(boolean show) {
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.showLoading(show);
        }
    }

    private WebViewUploadCallback getUploadCallback() {
        // Created lazily and then kept, so onActivityResult hands results to the same instance the
        // chrome client received.
        if (uploadCallback == null) {
            uploadCallback = new WebViewUploadCallback() {
                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    fragment.getActivity().startActivityForResult(intent, requestCode);
                }
            };
        }
        return uploadCallback;
    }

    public ActionBarHelper createActionBarHelper(Context context, View parent) {
        actionBar = new SimpleWebActionBar(fragment.getActivity(), parent);
        return actionBar;
    }

    /**
     * Requires createActionBarHelper to have run first. The upload callback is created here
     * through createChromeClient, so onActivityResult forwards nothing before this method runs.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = createWebView(inflater, container);
        initWebView();
        actionBar.setLeftIconVisible(true);
        actionBar.setBypassInterceptor(true);
        actionBar.setRightIconVisible(false);
        return webView;
    }

    /**
     * Destroys the share service first, then disables JavaScript, destroys the WebView and nulls
     * the field. clearConfigCallback runs on every call.
     */
    public void onDestroy() {
        if (webShare != null) {
            webShare.onDestroy();
        }
        if (webView != null) {
            if (webView.getSettings() != null) {
                webView.getSettings().setJavaScriptEnabled(false);
            }
            webView.destroy();
            webView = null;
        }
        clearConfigCallback();
    }

    /**
     * Sets a static sConfigCallback field to null by reflection. Below Jelly Bean it is reached
     * through the field types of WebView's mWebViewCore and mBrowserFrame; otherwise it is reached
     * through the BrowserFrame class by name. A missing field or class, or denied access, is
     * logged and ignored.
     */
    public void clearConfigCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Field webViewCoreField = WebView.class.getDeclaredField("mWebViewCore");
                Class<?> webViewCoreClass = webViewCoreField.getType();
                Field browserFrameFiled = webViewCoreClass.getDeclaredField("mBrowserFrame");
                Class<?> browserFrameClass = browserFrameFiled.getType();
                Field sConfigCallbackField = browserFrameClass.getDeclaredField("sConfigCallback");
                sConfigCallbackField.setAccessible(true);
                sConfigCallbackField.set(null, null);
            } catch (NoSuchFieldException e) {
                L.error(e, e.getMessage());
            } catch (IllegalAccessException e) {
                L.error(e, e.getMessage());
            }
        } else {
            try {
                Class<?> browserFrameClass = Class.forName("android.webkit.BrowserFrame");
                Field sConfigCallbackField = browserFrameClass.getDeclaredField("sConfigCallback");
                if (sConfigCallbackField != null) {
                    sConfigCallbackField.setAccessible(true);
                    sConfigCallbackField.set(null, null);
                }
            } catch (NoSuchFieldException e) {
                L.error(e, e.getMessage());
            } catch (ClassNotFoundException e) {
                L.error(e, e.getMessage());
            } catch (IllegalAccessException e) {
                L.error(e, e.getMessage());
            }
        }
    }

    public void syncCookies() {
        cookieHandler.syncCookiesIfNeeded(fragment.getActivity(), webData.url);
    }

    /**
     * The web callback may filter the URL first. The cookie handler then picks its mode and
     * appends parameters, and router resolution runs last. A jiaoyou link that routes to
     * SimpleWebFragment yields that route's bundle_url, which is returned after the mode is picked
     * again. Any other outcome, including a route that opened elsewhere, yields "" from the
     * router, and the appended URL is kept.
     */
    protected String resolveUrl(String newUrl, Bundle extras) {
        if (webCallback != null) {
            newUrl = webCallback.filterUrl(newUrl);
        }
        cookieHandler.updateMode(newUrl, webData.type);
        String url = cookieHandler.appendParams(newUrl, webData.keyFrom);
        newUrl = urlOverrideHandler.resolveRouterUrl(fragment.getActivity(), url, extras);
        if (StringUtils.isNotEmpty(newUrl)) {
            cookieHandler.updateMode(newUrl, webData.type);
            return newUrl;
        }
        return url;
    }

    @Override
    public void share(Context context) {
        if (webShare != null) {
            webShare.init(context);
        } else {
            showToast("子模块暂未支持分享");
        }
    }

    @Override
    public void showWelfareDialog(Uri uri) {
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (webShare != null) {
                webShare.share(activity, uri);
            } else {
                showToast("子模块暂未支持分享");
            }
        }
    }

    @Override
    public void startIntent(Intent intent) {
        boolean checkIfNeedSucc = fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
        if (checkIfNeedSucc) {
            fragment.getActivity().startActivity(intent);
        }
    }

    @Override
    public boolean finishIfRequested() {
        // Finishes when the launch data asked for it, but always returns false, so
        // UrlOverrideHandler still goes on to fire its external intent.
        if (webData.willFinish) {
            finishActivity();
        }
        return false;
    }

    @Override
    public void finishActivity() {
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            fragment.getActivity().setResult(Activity.RESULT_OK);
            fragment.getActivity().finish();
        }
    }

    @Override
    public void onTitleReceived(String newTitle) {
        actionBar.setBackText(newTitle);
    }

    @Override
    public void shareUri(Uri uri) {
        if (webShare != null) {
            webShare.shouldOverrideUrl(webView, uri);
        } else {
            showToast("子模块暂未支持分享");
        }
    }

    @Override
    public boolean isFragmentAdded() {
        return fragment.isAdded();
    }

    @Override
    public void setShareVisible(boolean visible) {
        actionBar.setActionVisible(SimpleWebFragment.ACTIONBAR_SHARE, visible);
    }

    @Override
    public void openUrl(String url) {
        // Wrapper URLs go through the router with isOverride=1 appended, and may finish this page
        // after a 200 ms delay. Other URLs load in place and become lastUrl for refresh.
        boolean isWrapper = styleProxy.isWrapperUrl(url);
        if (isWrapper) {
            Postcard postcard = Router.build(url + "&isOverride=1");
            postcard.setFrom(webData.keyFrom);
            postcard.navigate(fragment.getActivity());
            if (styleProxy.shouldFinishAfterOpen(url)) {
                finishWithDelay();
            }
        } else {
            lastUrl = url;
            webView.loadUrl(url);
        }
    }

    protected void applyStyle(boolean isActionbarBg, boolean needFill) {
        styleProxy.bindStyle(isActionbarBg, needFill);
    }

    @Override
    public void showToast(String tip) {
        if (webShare != null) {
            webShare.showToast(tip);
        } else if (fragment != null && fragment.isAdded()) {
            Toast.makeText(fragment.getActivity(), tip, Toast.LENGTH_SHORT).show();
        }
    }

    WebChromeClient createChromeClient() {
        return new SimpleWebChromeClient(true, getUploadCallback(), this) {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // A prompt that the web callback consumes is confirmed and reported as handled;
                // otherwise the default handling runs.
                if (webCallback == null || !webCallback.onJsPrompt(message, defaultValue)) {
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
                result.confirm();
                return true;
            }
        };
    }

    void finishWithDelay() {
        // Hides the keyboard now and finishes 200 ms later through the WebView's message queue, so
        // a live webView is required.
        KeyBoardUtil.hideKeyBoardImmediately(fragment.getActivity());
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        }, 200);
    }

    public boolean onActionClick(int actionId, int subActionId) {
        switch (actionId) {
            case SimpleWebFragment.ACTIONBAR_SHARE:
                shareUri(null);
                return true;
            case SimpleWebFragment.ACTIONBAR_REFRESH:
                // Reloads the last in-place URL if there is one, otherwise the current page.
                if (lastUrl != null) {
                    webView.loadUrl(lastUrl);
                } else {
                    webView.reload();
                }
                return true;
            default:
                return false;
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns true whenever an upload callback exists, whatever the request code.
        if (uploadCallback != null) {
            uploadCallback.onActivityResult(requestCode, resultCode, intent);
            return true;
        }
        return false;
    }

    public boolean attachCustomView(RelativeLayout parent, View contentView, View actionbar) {
        // Returns false when there is no custom layout, so the caller adds the view itself.
        if (styleProxy == null || !styleProxy.hasCustomLayout()) {
            return false;
        } else {
            styleProxy.addContentView(parent, contentView, actionbar);
        }
        return true;
    }

    public boolean goBackOrFinish() {
        // Steps back in history unless the style says back finishes the page. Either way the back
        // press is reported as handled.
        if (!styleProxy.isFinishOnBack() && webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithDelay();
        }
        return true;
    }
}
