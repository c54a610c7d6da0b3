package com.netease.mobidroid;

/**
 * What the app gives the tracker at start: its channel, version, debug mode and upload rule, and
 * the HTTP client the tracker sends with.
 */
public class DAConfiguration {
    DAClient client = new DAClient();
    String appKey;
    String appSecret;
    String channel;
    String appVersion;
    boolean debugMode;
    boolean autoUpload = true;
    boolean sendOnWifi;

    /**
     * The channel the app was published on.
     */
    public DAConfiguration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    /**
     * The app's version.
     */
    public DAConfiguration setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /**
     * Debug mode: events also go to the debug server.
     */
    public DAConfiguration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    /**
     * Upload only while on wifi.
     */
    public DAConfiguration setSendOnWifi(boolean sendOnWifi) {
        this.sendOnWifi = sendOnWifi;
        return this;
    }
}
