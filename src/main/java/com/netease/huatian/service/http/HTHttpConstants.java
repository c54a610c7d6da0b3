/*
 * Builds the User-agent string once and caches it: "Dating App Android ", the OS release, the
 * manufacturer and the app version string, space-separated, with a null release or manufacturer
 * replaced by "unknown".
 */
package com.netease.huatian.service.http;

import android.os.Build;

import com.netease.huatian.base.Env;

/**
 * 常用的http常量
 * 
 */
public class HTHttpConstants {

    private static String userAgent;
    
    public static String getUserAgent() {
        if (userAgent == null) {
            String version = Build.VERSION.RELEASE;
            if (version == null) {
                version = "unknown";
            }
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) {
                manufacturer = "unknown";
            }
            userAgent = "Dating App Android " + version+ " " + manufacturer + " " + Env.getVersionString();
        }
        return userAgent;
    }
}
