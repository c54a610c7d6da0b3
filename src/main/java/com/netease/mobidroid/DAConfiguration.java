package com.netease.mobidroid;

/**
 * What the app gives the tracker at start: its key, channel, version, debug mode and upload
 * rules, and the HTTP client the tracker sends with.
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

    public DAConfiguration setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public DAConfiguration setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public DAConfiguration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public DAConfiguration setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public DAConfiguration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public DAConfiguration setSendOnWifi(boolean sendOnWifi) {
        this.sendOnWifi = sendOnWifi;
        return this;
    }

    public DAConfiguration setAutoUpload(boolean autoUpload) {
        this.autoUpload = autoUpload;
        return this;
    }

    public DAConfiguration setClient(DAClient client) {
        this.client = client;
        return this;
    }
}
