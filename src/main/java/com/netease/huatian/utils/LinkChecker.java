package com.netease.huatian.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * What a link in a system message leads to, from its address: the user's profile to complete
 * (a path with "profile"), something to edit again (a path with "edit"), or a page to look at
 * (any other web address).
 */
public final class LinkChecker {

    private LinkChecker() {
    }

    public static boolean isProfileLink(String url) {
        return pathOf(url).contains("profile");
    }

    public static boolean isEditLink(String url) {
        return pathOf(url).contains("edit");
    }

    public static boolean isViewLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    private static String pathOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        String host = uri.getHost() == null ? "" : uri.getHost();
        return (uri.getScheme() != null && !uri.getScheme().startsWith("http") ? host + path : path).toLowerCase(Locale.US);
    }
}
