/*
 * Builds a nos image URL with processing parameters. Setters store values, and build swaps the old
 * host for the new one, adds ?imageView, then appends the blur, quality, rotate, thumbnail, axis
 * and enlarge parameters, each only when set. URLs on neither host come back unchanged. A value of
 * -1 marks each numeric option as unset.
 */
package com.netease.huatian.service.imageloader;

import android.text.TextUtils;

import java.util.Locale;

public class NosImageUrlBuilder {
    private static final String HOST = "http://nos.images.example/lovepicture/";
    private static final String NEW_HOST = "http://lovepicture.cdn.example/";

    private String url;
    private int blurWidth = -1;
    private int blurHeight = -1;
    private int quality = -1;
    private int rotate = -1; // 图片旋转角度
    private int thumbWidth = -1;
    private int thumbHeight = -1;
    private int thumbMode = -1; // 0:&thumbnail=WxH 1:&thumbnail=WyH 2:&thumbnail=WzH
    private boolean enlarge = false;
    private int axisX = -1; // 起点x坐标，（仅 thumbMode 为 1 时拼接）
    private int axisY = -1; // 起点y坐标，（仅 thumbMode 为 1 时拼接）

    public NosImageUrlBuilder(String url) {
        this.url = url;
    }

    public static boolean isNosUrl(String url) {
        String httpUrl = toHttp(url);
        // The check runs on the https-to-http copy, so an https URL on either host also counts.
        return httpUrl.contains(HOST) || httpUrl.contains(NEW_HOST);
    }

    private void appendImageView() {
        // The append is skipped only when the URL already ends with ?imageView.
        if (!url.endsWith("?imageView")) {
            url += "?imageView";
        }
    }

    private static String toHttp(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return "";
        }

        if (imgUrl.startsWith("https"))
            imgUrl = "http" + imgUrl.substring("https".length());
        return imgUrl;
    }

    private void replaceHost() {
        // replace changes every match; a URL already on the new host is left as it is.
        if (url.contains(HOST)) {
            url = url.replace(HOST, NEW_HOST);
        }
    }

    public String build() {
        // A URL on neither host is returned as stored, with none of the parameters added.
        if (!isNosUrl(url)) {
            return url;
        }

        // build works on the url field and restores it before returning, so repeated calls,
        // toString included, give the same result.
        String originalUrl = url;
        replaceHost();
        appendImageView();

        if (blurWidth != -1 && blurHeight != -1) {
            url += String.format(Locale.CHINA, "&blur=%dx%d", blurWidth, blurHeight);
        }

        if (quality != -1) {
            url += String.format(Locale.CHINA, "&quality=%d", quality);
        }

        if (rotate != -1) {
            url += String.format(Locale.CHINA, "&rotate=%d", rotate);
        }

        // setThumbnailSize(200, 100) sets mode 1, which adds &thumbnail=200y100; mode -1 (unset)
        // matches no case and adds nothing.
        switch (thumbMode) {
            case 0: {
                url += String.format(Locale.CHINA, "&thumbnail=%dx%d", thumbWidth, thumbHeight);
                break;
            }
            case 1: {
                url += String.format(Locale.CHINA, "&thumbnail=%dy%d", thumbWidth, thumbHeight);
                break;
            }
            case 2: {
                url += String.format(Locale.CHINA, "&thumbnail=%dz%d", thumbWidth, thumbHeight);
                break;
            }
        }

        // Axis is appended only in mode 1; setAxis(10, 20) adds &axis=10_20.
        if (axisX != -1 && axisY != -1 && thumbMode == 1) {
            url += String.format(Locale.CHINA, "&axis=%d_%d", axisX, axisY);
        }

        if (enlarge) {
            url += "&enlarge=1";
        }

        String result = url;
        url = originalUrl;
        return result;
    }

    public NosImageUrlBuilder setThumbnailSize(int width, int height) {
        // This always picks mode 1, the WyH form and the only mode in which build appends axis.
        thumbMode = 1;
        thumbWidth = width;
        thumbHeight = height;
        return this;
    }

    public NosImageUrlBuilder setAxis(int axisX, int axisY) {
        this.axisX = axisX;
        this.axisY = axisY;
        return this;
    }

    public NosImageUrlBuilder enlarge() {
        this.enlarge = true;
        return this;
    }

    @Override
    public String toString() {
        return build();
    }
}
