package com.netease.androidcrashhandler.config;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;

/**
 * Upload rules of the crash hunter (where reports go, how long and how large they are kept, wifi
 * only) and the extra files attached to the next report.
 */
public class ConfigCore {
    /**
     * System property holding the report server, e.g. http://localhost:8080; tests point it at a
     * server on this machine.
     */
    public static final String SERVER_PROPERTY = "crashhunter.server";
    private static final String DEFAULT_SERVER = "http://localhost:8080";
    private static final String UPLOAD_PATH = "/crashhunter/upload";

    private static final ConfigCore INSTANCE = new ConfigCore();

    private String uploadUrl;
    private boolean wifiOnly;
    private long expireDays = 7;
    /**
     * KB.
     */
    private long carrierLimit = 1024;
    private final ExtensionInfo extensionInfo = new ExtensionInfo();

    public static ConfigCore getInstance() {
        return INSTANCE;
    }

    public String getUploadUrl() {
        if (uploadUrl != null) {
            return uploadUrl;
        }
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + UPLOAD_PATH;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public long getExpireDays() {
        return expireDays;
    }

    public void setExpireDays(long expireDays) {
        this.expireDays = expireDays;
    }

    public long getCarrierLimit() {
        return carrierLimit;
    }

    public void setCarrierLimit(long carrierLimit) {
        this.carrierLimit = carrierLimit;
    }

    public ExtensionInfo getExtensionInfo() {
        return extensionInfo;
    }

    /**
     * Extra text the app adds to the crash report being made: written as a file in the upload
     * folder, it goes into the zip of the next crash.
     */
    public static class ExtensionInfo {
        public boolean addExtraInfo(String content, String fileName, String mimeType) {
            InitProxy.init();
            return CUtil.writeFile(content, InitProxy.sUploadFilePath, fileName);
        }
    }
}
