/*
 * Prepares WebView loads and cookies for a page. updateMode uses the page type and URL to set two
 * flags: tokenMode and syncEnabled. appendParams and loadUrl read tokenMode to decide whether the
 * access token goes in the query and whether signature and device data go as request headers.
 * syncCookiesIfNeeded writes the same values as cookies for matching URLs. Call updateMode before
 * appendParams or loadUrl for a page, since those read the flags it leaves. Both loadUrl branches
 * first offer the URL to handleTenpayRedirect.
 */
package com.netease.huatian.base.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.service.token.IUserApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class AccessCookieHandler {
    /**
     * Starts true; updateMode clears it only for the exchange and batch types. Within this class
     * it is only read through getSyncEnabled, not by syncCookiesIfNeeded.
     */
    private boolean syncEnabled = true;
    /**
     * False until updateMode sets it. When true, the access token goes into the query and
     * signature, device data and channel go as request headers.
     */
    protected boolean tokenMode;

    private String getAccessToken() {
        return IUserApi.Default.getApi().getAccessToken();
    }

    /**
     * Removing session cookies and flushing first drops cookies left from earlier loads. The new
     * values are then written and flushed again, so they are in the store before the page loads.
     */
    private void syncCookies(Context context, String url) {
        // createInstance has to run before CookieSyncManager.getInstance, which throws if no
        // instance was created.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        Uri uri = Uri.parse(url);
        String host = ApiUrls.BASE_URL;
        cookieManager.setCookie(host, "protocol=" + uri.getScheme());
        // Same signature value that loadUrl sends as a header; both are computed from the exact
        // URL string passed in.
        cookieManager.setCookie(host, "signature=" + IUserApi.Default.encrypt(url));
        cookieManager.setCookie(host, "device_info=" + Env.getDeviceInfoJson(context));
        cookieManager.setCookie(host, "deviceNo=" + Env.getUuid(context));
        // Unlike the other cookies, the token is set on the domain string rather than on the API
        // base URL.
        cookieManager.setCookie(".163.com", "access_token=" + getAccessToken());
        cookieManager.setCookie(host, "channel=" + Env.getChannel(context));
        L.logFor(this, "xie cookie");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * In token mode, the values syncCookies writes (all except the access token) also go as extra
     * HTTP headers. In both modes handleTenpayRedirect sees the URL first, and the normal load is
     * skipped when it returns true, because it has already loaded the page.
     */
    void loadUrl(WebView webView, String url) {
        Context context = webView.getContext();
        if (this.tokenMode) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("protocol", Uri.parse(url).getScheme());
            hashMap.put("signature", IUserApi.Default.encrypt(url));
            hashMap.put("device_info", Env.getDeviceInfoJson(context));
            hashMap.put("deviceNo", Env.getUuid(context));
            hashMap.put("channel", Env.getChannel(context));
            if (!handleTenpayRedirect(webView, url)) {
                webView.loadUrl(url, hashMap);
            }
        } else if (!handleTenpayRedirect(webView, url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Types are checked in order: exchange or batch turns token mode on and sync off; cloud music
     * turns token mode off and sync on; the start-up ad turns both on. Any other type, including
     * null, turns sync on and sets token mode from the URL's host. For example, type null with a
     * URL on a subdomain of the host isLoveHost accepts gives tokenMode true.
     */
    void updateMode(String url, String type) {
        if ("exchange_type".equals(type) || "batch_type".equals(type)) {
            this.tokenMode = true;
            this.syncEnabled = false;
        } else if ("cloud_music_type".equals(type)) {
            this.tokenMode = false;
            this.syncEnabled = true;
        } else if ("start_up_ad".equals(type)) {
            this.tokenMode = true;
            this.syncEnabled = true;
        } else {
            // Uses the parsed host, so the domain text appearing only in a path or query does not
            // turn token mode on here, unlike the substring test in isLoveUrl.
            if (isLoveHost(url)) {
                this.tokenMode = true;
            } else {
                this.tokenMode = false;
            }
            this.syncEnabled = true;
        }
    }

    // Loads wx.tenpay.com pages with the API base URL as referer; returns true if handled.
    boolean handleTenpayRedirect(WebView webView, String url) {
        // A different host, or a URL with no host, returns false so the caller does its own load.
        if (!"wx.tenpay.com".equals(Uri.parse(url).getHost())) {
            return false;
        }
        String release = Build.VERSION.RELEASE;
        // On these two release strings, the page is reached through a script redirect inside an
        // HTML document whose base URL is the API base. On other releases, the URL is loaded
        // directly with a Referer header set to that base.
        if ("4.4.4".equals(release) || "4.4.3".equals(release)) {
            // The URL is escaped before being embedded, so quotes, backslashes or angle brackets
            // in it cannot end the string literal or the script tag.
            webView.loadDataWithBaseURL(ApiUrls.BASE_URL, "<script>window.location.href=\"" + escapeJsString(url) + "\";</script>", "text/html", "utf-8", null);
        } else {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("Referer", ApiUrls.BASE_URL);
            webView.loadUrl(url, hashMap);
        }
        return true;
    }

    private static String escapeJsString(String str) {
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c < 0x20 || c > 0x7e) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Plain substring test, so the domain text matches anywhere in the URL; null or empty gives
     * false.
     */
    boolean isNeteaseUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains(".163.com");
    }

    boolean getSyncEnabled() {
        return this.syncEnabled;
    }

    boolean isLoveUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("love.163.com");
    }

    private boolean isLoveHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("love.163.com") || host.endsWith(".love.163.com");
    }

    /**
     * A null context or a URL matching neither check skips cookie writing entirely.
     */
    void syncCookiesIfNeeded(Context context, String url) {
        if (context != null && (isLoveUrl(url) || isNeteaseUrl(url))) {
            syncCookies(context, url);
        }
    }

    String appendParams(String url, String keyFrom) {
        if (this.tokenMode) {
            if (url.contains("?")) {
                url = url + "&access_token=" + getAccessToken();
            } else {
                url = url + "?access_token=" + getAccessToken();
            }
            if (!TextUtils.isEmpty(keyFrom)) {
                return url + "&keyfrom=" + keyFrom;
            }
            return url;
        } else if (TextUtils.isEmpty(keyFrom) || !isLoveUrl(url)) {
            return url;
        } else {
            if (url.contains("?")) {
                return url + "&keyfrom=" + keyFrom;
            }
            return url + "?keyfrom=" + keyFrom;
        }
    }
}
