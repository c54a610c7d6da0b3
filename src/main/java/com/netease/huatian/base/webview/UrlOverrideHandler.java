/*
 * Decides what happens to a URL the WebView is about to load, and resolves router links given as a
 * start URL; it acts on its host only through IOverrideCallback. shouldOverrideUrl tries, in
 * order: jiaoyou control hosts, then finishSelf and welfare links, router routes, leftover jiaoyou
 * links, http(s) links, and finally other schemes as external intents. A true result means the
 * link was handled here and the WebView must not load it.
 */
package com.netease.huatian.base.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.VerifyResult;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;

public class UrlOverrideHandler {
    private IOverrideCallback callback;

    public UrlOverrideHandler(IOverrideCallback host) {
        this.callback = host;
    }

    private boolean isHttpScheme(String scheme) {
        return "http".equals(scheme) || "https".equals(scheme);
    }

    protected void finishCallback() {
        if (callback != null) {
            callback.finishActivity();
        }
    }

    /**
     * Acts only on URLs starting with jiaoyou. If the route targets SimpleWebFragment, the route's
     * bundle_url is returned for loading in place. Any other successful route is opened, the host
     * is finished, and "" is returned. Failed routes also return "".
     */
    public String resolveRouterUrl(Context context, String newUrl, Bundle extras) {
        if (StringUtils.isNotEmpty(newUrl) && newUrl.startsWith("jiaoyou")) {
            Postcard postcard = Router.build(newUrl);
            postcard.with(extras);
            VerifyResult result = postcard.prepare();
            if (result.isSuccess()) {
                String url = "";
                if (result.isTarget(SimpleWebFragment.class) && result.getBundle() != null) {
                    url = result.getBundle().getString("bundle_url", "");
                }
                if (StringUtils.isEmpty(url)) {
                    result.open(context);
                    finishCallback();
                }
                return url;
            }
        }
        return "";
    }

    protected boolean checkFinishOnBack() {
        return callback != null && callback.finishIfRequested();
    }

    boolean isHitTestEmpty(WebView webView) {
        // True only when the WebView reports a hit-test result of UNKNOWN_TYPE, meaning the load
        // was not started by touching a link.
        return webView != null && webView.getHitTestResult() != null && webView.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE;
    }

    protected void openInWebView(String url) {
        if (callback != null) {
            callback.openUrl(url);
        }
    }

    public boolean shouldOverrideUrl(Context context, WebView view, String url, String from, String type) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // These jiaoyou hosts are page commands and are always consumed: shareEnter toggles the
        // share action by action=show, showShareDialog shares the URI, inviteNewFriend opens
        // sharing, and toast shows the last path segment.
        if ("jiaoyou".equals(uri.getScheme())) {
            if ("shareEnter".equalsIgnoreCase(uri.getHost())) {
                String action = uri.getQueryParameter("action");
                if (callback != null) {
                    callback.setShareVisible("show".equals(action));
                }
                return true;
            } else if ("showShareDialog".equalsIgnoreCase(uri.getHost())) {
                notifyShareUri(uri);
                return true;
            } else if ("inviteNewFriend".equalsIgnoreCase(uri.getHost())) {
                if (callback != null && callback.isFragmentAdded()) {
                    callback.share(context);
                } else {
                    L.error("", "method->shouldOverrideLoading,fragment is not added to its host");
                }
                return true;
            } else if ("toast".equalsIgnoreCase(uri.getHost())) {
                String tip = uri.getLastPathSegment();
                if (callback != null && StringUtils.isNotEmpty(tip)) {
                    callback.showToast(tip);
                }
                return true;
            }
        }

        String f = from;
        // For non-jiaoyou URLs, the source is cleared when type is a suffix of "start_up_ad", for
        // example "start_up_ad" itself.
        if (!"jiaoyou".equals(uri.getScheme()) && !TextUtils.isEmpty(type)) {
            if ("start_up_ad".endsWith(type)) {
                f = "";
            }
        }

        if ("finishSelf".equals(uri.getAuthority())) {
            finishCallback();
            return true;
        } else if ("showWelfareAwardDialog".equalsIgnoreCase(uri.getHost())) {
            notifyWelfareDialog(uri);
            return true;
        }

        Postcard postcard = Router.build(url);
        postcard.setFrom(f);
        VerifyResult result = postcard.prepare();
        // A route that verifies and is not the no-route URL is opened. A SecurityException is
        // logged and the link still counts as handled.
        if (result.isSuccess() && !TextUtils.equals(url, ApiUrls.NO_ROUTE_URL)) {
            try {
                result.open(context);
            } catch (SecurityException e) {
                L.logException(e);
            }
            return true;
        } else if ("jiaoyou".equals(uri.getScheme())) {
            if (!"pay".equals(uri.getHost())) {
                if (callback != null) {
                    callback.showToast("未能识别的交友伪链: " + url);
                }
            } else {
                // a pay link is no route: the pay interceptor takes it on navigation
                postcard.navigate(context);
            }
            return true;
        } else if (isHttpScheme(uri.getScheme())) {
            // A load that is not from a tap returns false and the WebView follows it itself; a
            // tapped link is handed to openUrl.
            if (isHitTestEmpty(view)) {
                L.debug("webview", "网页进行了重定向...");
                return false;
            }
            openInWebView(url);
            return true;
        } else {
            // Other schemes open as a browsable VIEW intent, and only when some app can handle it.
            // The intent is skipped when the host finished on request.
            if (!checkFinishOnBack()) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                if (AppUtil.canHandleIntent(context, intent)) {
                    notifyStartIntent(intent);
                }
            }
        }
        // Returns true unless the load did not come from a tap, so the WebView follows those loads
        // itself.
        return !isHitTestEmpty(view);
    }

    protected void notifyWelfareDialog(Uri uri) {
        if (callback != null) {
            callback.showWelfareDialog(uri);
        }
    }

    protected void notifyStartIntent(Intent intent) {
        if (callback != null) {
            callback.startIntent(intent);
        }
    }

    protected void notifyShareUri(Uri uri) {
        if (callback != null) {
            callback.shareUri(uri);
        }
    }

    public interface IOverrideCallback {
        boolean finishIfRequested();
        void finishActivity();
        boolean isFragmentAdded();
        void setShareVisible(boolean visible);
        void openUrl(String url);
        void showToast(String tip);
        void shareUri(Uri uri);
        void share(Context context);
        void startIntent(Intent intent);
        void showWelfareDialog(Uri uri);
    }
}
