/*
 * Returns one fixed authority string, the same on every call.
 */
package com.netease.huatian.utils;

public class FileProviderUtil {
    public static String getAuthority() {
        return "com.netease.huatian.fileProvider";
    }
}
