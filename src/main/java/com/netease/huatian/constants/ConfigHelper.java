/*
 * Chooses and exposes the server hosts and debug switches held in the package-private Configure
 * statics. initConfig fills those statics, either from values saved by saveDebugConfig in
 * preferences or from manifest meta-data, and the getters then read them. A getter called before
 * initConfig sees the field defaults: null hosts and false flags.
 */
package com.netease.huatian.constants;

import android.content.Context;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;

public class ConfigHelper {

    /**
     * 提供debug模式的功能
     */
    public static final void saveDebugConfig(String serverUrl, int debugAble, int pushDebugAble) {
        // A flag value of 0 is stored as true and any other value as false, so debugAble 1, for
        // example, turns debug off.
        PrefHelper.putString3("SERVER_URL", serverUrl);
        PrefHelper.putBoolean3("DEBUG_ABLE", debugAble == 0);
        PrefHelper.putBoolean3("PUSH_DEBUG_ABLE", pushDebugAble == 0);
    }

    public static final String getServerUrl() {

        // Precedence is a saved override, then a non-empty debug host, then the release host,
        // which can still be null if initConfig has not set it.
        String serverUrl = PrefHelper.getString2("SERVER_URL", "");
        if (!TextUtils.isEmpty(serverUrl)) {
            return serverUrl;

        } else if (!TextUtils.isEmpty(Configure.debugHost)) {
            return Configure.debugHost;

        } else {
            return Configure.releaseHost;
        }
    }

    public static String getHostUrl() {
        return Configure.debugMode ? Configure.debugHost : Configure.releaseHost;
    }


    public static String getAltHost() {
        return Configure.debugMode ? Configure.debugAltHost : Configure.releaseAltHost;
    }

    public static String getAppKey() {
        return "<APP_KEY>";
    }

    public static String getAppSecret() {
        return "<APP_SECRET>";
    }

    public static String getReportUrl() {
        return Configure.debugMode ? "http://192.168.41.205:8082" :
                "http://stats.matchhost.example";
    }

    public static final void initConfig(Context context, boolean concatPrefs) {
        String serverUrl = PrefHelper.getString2("SERVER_URL", "");
        // Saved preferences win only when the caller allows it and a saved URL exists; otherwise
        // manifest meta-data decides the mode and the host.
        if (concatPrefs && !TextUtils.isEmpty(serverUrl)) {
            boolean debugAble = PrefHelper.getBoolean2("DEBUG_ABLE", false);
            boolean pushDebug = PrefHelper.getBoolean2("PUSH_DEBUG_ABLE", false);
            Configure.debugMode = debugAble;
            Configure.pushDebugMode = pushDebug;

            // Only the host pair of the active mode is overwritten; the other pair keeps whatever
            // value it had.
            if (Configure.debugMode) {
                Configure.debugHost = serverUrl;
                Configure.debugAltHost = serverUrl;
            } else {
                Configure.releaseHost = serverUrl;
                Configure.releaseAltHost = serverUrl;
            }
        } else {
            Configure.debugMode = AppUtil.getMetaDataBoolean(context, "DEBUG_ABLE");
            Configure.pushDebugMode = AppUtil.getMetaDataBoolean(context, "PUSH_DEBUG_ABLE");
            String defaultUrl = AppUtil.getMetaDataString(context, "SERVER_URL");
            // A missing or empty SERVER_URL meta-data value falls back to the built-in default
            // host.
            if (defaultUrl == null || defaultUrl.isEmpty()) {
                defaultUrl = "https://matchhost.example";
            }

            if (Configure.debugMode) {
                Configure.debugHost = defaultUrl;
                Configure.debugAltHost = defaultUrl;
            } else {
                Configure.releaseHost = defaultUrl;
                Configure.releaseAltHost = defaultUrl;
            }
        }
        L.info("HOST_Configure",
                "method->initConfig,debug: " + Configure.debugMode + " push_debug: " + Configure.pushDebugMode + " debug host: " + Configure.debugHost + " host: " + Configure.releaseHost);

    }

    public static final boolean isDebug() {
        return Configure.debugMode;
    }

    public static boolean isOverlaySettingsOpened() {
        return Configure.overlaySettingsOpened;
    }

    public static final void setOverlaySettingsOpened(boolean value) {
        Configure.overlaySettingsOpened = value;
    }


}
