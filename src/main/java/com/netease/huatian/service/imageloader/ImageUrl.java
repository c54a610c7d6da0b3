/*
 * Rewrites an image URL for size and blur. resolve turns local paths into file URLs and forces
 * http. It then either swaps the nos host for the CDN host or adds resize parameters, and finally
 * appends blur parameters when asked. buildUrl and buildUrlWithRadius are the static entry points
 * that make an instance with a blur radius and call resolve; ImageLoaderOption uses isNosUrl to
 * decide on blur.
 */
package com.netease.huatian.service.imageloader;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;

//url处理, 缩放 模糊
class ImageUrl {
    private String url;
    /**
     * blurRadius and blurSigma feed buildBlurParams; only blurRadius has a setter.
     */
    private int blurRadius = 5;
    private int blurSigma = 20;

    ImageUrl(String url) {
        this.url = url;
    }

    public ImageUrl setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }

    boolean isNosUrl() {
        return url != null && url.contains("nos.images.example/lovepicture");
    }

    String resolve(int width, int height, boolean showView, boolean mainThread) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        if (ImageUrl.isLocalFile(url)) {
            return "file://" + url;
        }

        String clipImgUrl = toHttp(url);

        // Either size at -1 means no resize, so only the host is swapped; resolve(-1, 200, ...)
        // keeps the image's own size.
        if (width == -1 || height == -1) {
            clipImgUrl = replaceNosHost(clipImgUrl);
        } else {
            // Sizes that are set but not positive return before blur is added, so width 0 and
            // height 100 get neither resizing nor blur.
            if (!isValidSize(width, height)) {
                return clipImgUrl;
            }
            clipImgUrl = buildResizeUrl(clipImgUrl, width, height, showView);
        }

        return appendBlur(mainThread, clipImgUrl);
    }

    private boolean isValidSize(int width, int height) {
        return width > 0 && height > 0;
    }

    private String buildResizeUrl(String url, int width, int height, boolean showView) {
        if (url.contains("nos.images.example/lovepicture") || url.contains("lovepicture.cdn.example")) {
            url = replaceNosHost(url);

            // An existing ?vframe query gets the imageView step chained with '|'; otherwise
            // ?imageView is added once, so the parameters that follow can start with '&'.
            if (url.contains("?vframe")) {
                url += "|imageView";
            } else if (!url.contains("?imageView")) {
                url += "?imageView";
            }

            if (showView) {
                // showView picks crop parameters (WyH with axis 5) over thumbnail scaling (WxH);
                // for 200 by 100 that is &thumbnail=200y100&axis=5 versus &thumbnail=200x100.
                url += buildCropParams(width +"", height + "", 5);
            } else {
                url += buildThumbParams(width +"", height + "");
            }
        } else if (url.contains("http://yimg.nos.images.example//love/")) {
            // 原样返回
        } else {
            // Other URLs are resized only when they contain "#3"; the part before it goes into the
            // resize template with the width and height, and without "#3" the URL comes back
            // unchanged.
            int fragPos = url.indexOf("#3");
            if (fragPos != -1) {
                url = String.format(showView ? "http://imgsize.resize.example/?enlarge=true&croptype=0&imgurl=%1$s_%2$sx%3$sx1x85.jpg"
                        : "http://imgsize.resize.example/?imgurl=%1$s_%2$sx%3$sx0x85.jpg", url.substring(0, fragPos), width, height);
            }
        }

        return url;
    }

    public static String toHttp(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return "";
        }

        // Only the leading scheme is changed.
        if (imgUrl.startsWith("https"))
            imgUrl = "http" + imgUrl.substring("https".length());
        return imgUrl;
    }

    public static boolean isLocalFile(String url) {
        // A path counts as local only if it has no http prefix and exists on disk; a missing file
        // falls through to URL handling.
        return !url.startsWith("http") && !url.startsWith("https") && new File(url).exists();
    }

    private String buildThumbParams(String width, String height) {
        StringBuilder params = new StringBuilder();
        params.append("&thumbnail=").append(width)
                .append("x").append(height);
        return params.toString();
    }

    private String buildCropParams(String width, String height, int position) {
        StringBuilder params = new StringBuilder();
        params.append("&thumbnail=").append(width).append("y")
                .append(height).append("&axis=").append(position);
        return params.toString();
    }

    private String buildBlurParams() {
        return String.format("blur=%1dx%2d", blurRadius, blurSigma);
    }

    public static String buildUrl(String url, int width, int height, boolean originRatio, boolean blur) {
        // The default radius of 5 matches the field's initial value.
        return buildUrlWithRadius(url, width, height, originRatio, blur, 5);
    }

    public static String buildUrlWithRadius(String url, int width, int height, boolean originRatio, boolean blur, int radius) {
        ImageUrl imageUrl = new ImageUrl(url);
        // A radius of 0 is mapped to 5, so callers can pass 0 to get the default.
        imageUrl.setBlurRadius(radius == 0 ? 5 : radius);
        // originRatio is passed as showView, and blur as mainThread, the flag that appendBlur
        // checks.
        return imageUrl.resolve(width, height, originRatio, blur);
    }

    private String replaceNosHost(@NonNull String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.contains("nos.images.example/lovepicture")) {
            return url.replace("nos.images.example/lovepicture", "lovepicture.cdn.example");
        }
        return url;
    }

    @NonNull
    private String appendBlur(boolean mainThread, String clipImgUrl) {
        // Blur is added only when mainThread is true; non-CDN URLs get ?blur=true, while CDN URLs
        // get the blur parameter joined with & or ?, depending on whether a query already exists.
        if (!clipImgUrl.contains("lovepicture.cdn.example") && mainThread) {
            clipImgUrl += "?blur=true";
        } else if (clipImgUrl.contains("lovepicture.cdn.example") && mainThread) {
            if (clipImgUrl.contains("?")) {
                clipImgUrl += "&" + buildBlurParams();
            } else {
                clipImgUrl += "?" + buildBlurParams();
            }
        }

        return clipImgUrl;
    }
}
