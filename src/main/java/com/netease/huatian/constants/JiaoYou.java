/*
 * Classifies in-app URLs by parsing them with Uri and testing the scheme, host and path. isEditUrl
 * combines fixed host names with isLoveUrl, which accepts either an http or https URL whose host
 * ends with the fixed domain suffix, or any URL that starts with one of the ApiUrls base
 * addresses.
 */
package com.netease.huatian.constants;

import android.net.Uri;

import com.netease.huatian.common.utils.string.StringUtils;

public class JiaoYou {

    public static final boolean isLoveLetterUrl(final String url) {
        if (StringUtils.isNotEmpty(url)) {
            final Uri uri = Uri.parse(url);
            final String host = uri.getHost();
            return "loveletter".equalsIgnoreCase(host);
        } else {
            return false;
        }
    }

    public static final boolean isEditUrl(final String url) {
        if (StringUtils.isNotEmpty(url)) {
            final Uri uri = Uri.parse(url);
            final String host = uri.getHost();
            if (("lovestory".equalsIgnoreCase(host)
                    || "wedding".equalsIgnoreCase(host)
                    || isLoveUrl(url, uri.getScheme(), host))
                    && "/edit".equalsIgnoreCase(uri.getPath())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLoveUrl(final String url, final String scheme, final String host) {
        if (StringUtils.isNotEmpty(host) && host.endsWith("matchhost.example")) {
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        } else {
            // Hosts outside the domain fall back to a plain prefix match on the whole URL string,
            // so the scheme is not checked on this branch.
            return url.startsWith(ApiUrls.hostUrl) || url.startsWith(ApiUrls.altHostUrl);
        }
    }

    public static final boolean pathStartsWith(final String url, final String prefix) {
        final Uri uri = Uri.parse(url);
        final String path = uri.getPath();
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith(prefix);
    }

    public static final boolean isInfoTab(final Uri uri) {
        // Opaque URIs such as mailto:x are excluded first because Uri.getQueryParameter throws on
        // them.
        return !uri.isOpaque() && "info".equalsIgnoreCase(uri.getQueryParameter("tab"));
    }

    public static final boolean isVerifiedPath(final String url) {
        final Uri uri = Uri.parse(url);
        final String path = uri.getPath();
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith("/verified/education")
                || path.startsWith("/verified/occupation")
                || path.startsWith("/verified/vehicle")
                || path.startsWith("/verified/house");
    }
}
