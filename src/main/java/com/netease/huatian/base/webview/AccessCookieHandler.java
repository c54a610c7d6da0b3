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
    private boolean syncEnabled = true;
    protected boolean tokenMode;

    private String getAccessToken() {
        return IUserApi.Default.getApi().getAccessToken();
    }

    private void syncCookies(Context context, String str) {
        CookieSyncManager.createInstance(context);
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        instance.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        Uri parse = Uri.parse(str);
        String host = ApiUrls.BASE_URL;
        instance.setCookie(host, "protocol=" + parse.getScheme());
        instance.setCookie(host, "signature=" + IUserApi.Default.encrypt(str));
        instance.setCookie(host, "device_info=" + Env.getDeviceInfoJson(context));
        instance.setCookie(host, "deviceNo=" + Env.getUuid(context));
        instance.setCookie(".163.com", "access_token=" + getAccessToken());
        instance.setCookie(host, "channel=" + Env.getChannel(context));
        L.logFor(this, "xie cookie");
        CookieSyncManager.getInstance().sync();
    }

    void loadUrl(WebView webView, String str) {
        Context context = webView.getContext();
        if (this.tokenMode) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("protocol", Uri.parse(str).getScheme());
            hashMap.put("signature", IUserApi.Default.encrypt(str));
            hashMap.put("device_info", Env.getDeviceInfoJson(context));
            hashMap.put("deviceNo", Env.getUuid(context));
            hashMap.put("channel", Env.getChannel(context));
            if (!handleTenpayRedirect(webView, str)) {
                webView.loadUrl(str, hashMap);
            }
        } else if (!handleTenpayRedirect(webView, str)) {
            webView.loadUrl(str);
        }
    }

    void updateMode(String str, String str2) {
        if ("exchange_type".equals(str2) || "batch_type".equals(str2)) {
            this.tokenMode = true;
            this.syncEnabled = false;
        } else if ("cloud_music_type".equals(str2)) {
            this.tokenMode = false;
            this.syncEnabled = true;
        } else if ("start_up_ad".equals(str2)) {
            this.tokenMode = true;
            this.syncEnabled = true;
        } else {
            if (isLoveHost(str)) {
                this.tokenMode = true;
            } else {
                this.tokenMode = false;
            }
            this.syncEnabled = true;
        }
    }

    // Loads wx.tenpay.com pages with the API base URL as referer; returns true if handled.
    boolean handleTenpayRedirect(WebView webView, String str) {
        if (!"wx.tenpay.com".equals(Uri.parse(str).getHost())) {
            return false;
        }
        String str2 = Build.VERSION.RELEASE;
        if ("4.4.4".equals(str2) || "4.4.3".equals(str2)) {
            webView.loadDataWithBaseURL(ApiUrls.BASE_URL, "<script>window.location.href=\"" + escapeJsString(str) + "\";</script>", "text/html", "utf-8", null);
        } else {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("Referer", ApiUrls.BASE_URL);
            webView.loadUrl(str, hashMap);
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

    boolean isNeteaseUrl(String str) {
        return !TextUtils.isEmpty(str) && str.contains(".163.com");
    }

    boolean getSyncEnabled() {
        return this.syncEnabled;
    }

    boolean isLoveUrl(String str) {
        return !TextUtils.isEmpty(str) && str.contains("love.163.com");
    }

    private boolean isLoveHost(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String host = Uri.parse(str).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("love.163.com") || host.endsWith(".love.163.com");
    }

    void syncCookiesIfNeeded(Context context, String str) {
        if (context != null && (isLoveUrl(str) || isNeteaseUrl(str))) {
            syncCookies(context, str);
        }
    }

    String appendParams(String str, String str2) {
        if (this.tokenMode) {
            if (str.contains("?")) {
                str = str + "&access_token=" + getAccessToken();
            } else {
                str = str + "?access_token=" + getAccessToken();
            }
            if (!TextUtils.isEmpty(str2)) {
                return str + "&keyfrom=" + str2;
            }
            return str;
        } else if (TextUtils.isEmpty(str2) || !isLoveUrl(str)) {
            return str;
        } else {
            if (str.contains("?")) {
                return str + "&keyfrom=" + str2;
            }
            return str + "?keyfrom=" + str2;
        }
    }
}
