/*
 * Gives page JavaScript setters, through @JavascriptInterface, that fill a ShareData with the
 * page's share description, image, title, URL, channel and notify flag. Each call logs the value
 * and writes one field. A null ShareData makes every setter a no-op. ShareData's two checks report
 * whether the fields a share needs are filled.
 */
package com.netease.huatian.base.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.netease.huatian.common.log.L;

public class JInterface {
    private final String TAG = getClass().getSimpleName();
    /**
     * The ShareData passed to the constructor, not copied; the setters write into it directly.
     */
    private ShareData mShareData;

    public JInterface(ShareData shareData) {
        this.mShareData = shareData;
    }

    /**
     * WebView calls these methods on one of its own threads rather than the main thread.
     */
    @JavascriptInterface
    public void description(String str) {
        L.log(this.TAG, "description:" + str);
        ShareData shareData = this.mShareData;
        if (shareData != null) {
            shareData.description = str;
        }
    }

    @JavascriptInterface
    public void image(String str) {
        L.log(this.TAG, "image:" + str);
        ShareData shareData = this.mShareData;
        if (shareData != null) {
            shareData.image = str;
        }
    }

    @JavascriptInterface
    public void needNoticeJs(String str) {
        L.log(this.TAG, "needNoticeJs:" + str);
        ShareData shareData = this.mShareData;
        if (shareData != null) {
            // Null or empty becomes false; any other text is true only when it equals "true",
            // ignoring case, as Boolean.parseBoolean decides.
            if (TextUtils.isEmpty(str)) {
                str = "false";
            }
            shareData.needNoticeJs = Boolean.parseBoolean(str);
        }
    }

    @JavascriptInterface
    public void shareChannel(String str) {
        L.log(this.TAG, "shareChannel:" + str);
        ShareData shareData = this.mShareData;
        if (shareData != null) {
            shareData.shareChannel = str;
        }
    }

    @JavascriptInterface
    public void title(String str) {
        L.log(this.TAG, "title:" + str);
        ShareData shareData = this.mShareData;
        if (shareData != null) {
            shareData.title = str;
        }
    }

    @JavascriptInterface
    public void url(String str) {
        L.log(this.TAG, "url:" + str);
        ShareData shareData = this.mShareData;
        if (shareData != null) {
            shareData.url = str;
        }
    }

    public static class ShareData {
        public String description;
        public String image;
        public boolean needNoticeJs;
        public String shareChannel;
        public String title;
        public String url;

        public boolean hasTitleAndUrl() {
            // True only when both title and url are non-null and non-empty.
            return (TextUtils.isEmpty(this.title) || TextUtils.isEmpty(this.url)) ? false : true;
        }

        public boolean hasUrlAndImage() {
            return (TextUtils.isEmpty(this.url) || TextUtils.isEmpty(this.image)) ? false : true;
        }
    }
}
