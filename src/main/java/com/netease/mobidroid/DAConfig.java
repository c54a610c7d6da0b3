/*
 * One shared instance holds the tracker's switches, intervals and remote-debug state as plain
 * fields with no locking. Several setters change more than one field. setRemoteDebugToken also
 * sets debug mode, and setDebugType also sets the visual mode. setVisualAction also sets the
 * experiment entrance, and a non-null setVisualConfig switches the visual type to "config".
 * getServer reads the collector address from a system property on each call. Constants builds its
 * URLs from it when that class is initialized, so the property has to be set before then.
 */
package com.netease.mobidroid;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide switches and state of the tracker: what is enabled, upload rules, and the state of
 * remote debugging and visual A/B testing.
 */
public class DAConfig {
    /**
     * System property naming the collector server, e.g. http://localhost:8080; tests point it at a
     * server on this machine.
     */
    public static final String SERVER_PROPERTY = "da.server";
    /**
     * Used whenever the system property is unset.
     */
    private static final String DEFAULT_SERVER = "https://collector.example";

    private static final DAConfig INSTANCE = new DAConfig();

    private boolean debugMode;
    private String appVersion;
    private boolean autoTrackEnabled = true;
    private boolean pageTrackEnabled = true;
    private boolean abTestEnabled;
    private boolean abExperimentEnabled;
    /**
     * Remote A/B fetching starts on, while the other A/B switches start off.
     */
    private boolean abRemoteEnabled = true;
    private boolean multiProcessEnabled;
    private boolean remoteDebugEnabled;
    private boolean locationEnabled;
    /**
     * Batch upload starts on, with a threshold of 50.
     */
    private boolean batchUploadEnabled = true;
    private long batchThreshold = 50;
    /**
     * Intervals are in milliseconds: 15 * 1000 is 15 seconds between uploads.
     */
    private long uploadInterval = 15 * 1000;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
     */
    private long configInterval = 24 * 60 * 60 * 1000L;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
     */
    private long experimentInterval = 60 * 60 * 1000L;
    /**
     * Both times start at 0 until a caller sets them.
     */
    private long configUpdateTime;
    private long experimentUpdateTime;
    private boolean versionUpdated;

    private String remoteDebugToken;
    private boolean remoteDebugUpload;
    private String debugType;
    private String debugSession;
    private String vTrackServerUrl;
    private String visualAction;
    private String visualMode;
    private String visualType;
    private JSONObject visualConfig;
    private JSONObject currentVersion;
    private JSONArray versionList;
    private String experimentEntrance;
    private DATracker.OnScreenShotGrantListener onScreenShotGrantListener;

    public static DAConfig getInstance() {
        return INSTANCE;
    }

    public static String getServer() {
        // Read on every call, so a property set later changes this result, but not the URLs in
        // Constants once that class has been initialized.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public boolean isAutoTrackEnabled() {
        return autoTrackEnabled;
    }

    public boolean isPageTrackEnabled() {
        return pageTrackEnabled;
    }

    public void setPageLogEnabled(boolean enabled) {
        this.pageTrackEnabled = enabled;
    }

    public boolean isAbTestEnabled() {
        return abTestEnabled;
    }

    public void setABTestEnabled(boolean enabled) {
        this.abTestEnabled = enabled;
    }

    public boolean isAbExperimentEnabled() {
        return abExperimentEnabled;
    }

    public boolean isAbRemoteEnabled() {
        return abRemoteEnabled;
    }

    /** Experiments are fetched while A/B testing is on (the config's enableABTest). */
    public boolean isExperimentEnabled() {
        // Reads abTestEnabled, so setABTestEnabled switches this on and off too.
        return abTestEnabled;
    }

    public boolean isMultiProcessEnabled() {
        return multiProcessEnabled;
    }

    public boolean isRemoteDebugEnabled() {
        return remoteDebugEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isBatchUploadEnabled() {
        return batchUploadEnabled;
    }

    public long getBatchThreshold() {
        return batchThreshold;
    }

    public long getUploadInterval() {
        return uploadInterval;
    }

    public void setUploadInterval(long uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    public void setUpdateInterval(long interval) {
        this.configInterval = interval;
    }

    public void setABTestInterval(long interval) {
        this.experimentInterval = interval;
    }

    public long getConfigInterval() {
        return configInterval;
    }

    public long getExperimentInterval() {
        return experimentInterval;
    }

    public long getConfigUpdateTime() {
        return configUpdateTime;
    }

    public void setConfigUpdateTime(long time) {
        this.configUpdateTime = time;
    }

    public long getLastExperimentTime() {
        return experimentUpdateTime;
    }

    public void setExperimentUpdateTime(long time) {
        this.experimentUpdateTime = time;
    }

    public boolean isVersionUpdated() {
        return versionUpdated;
    }

    public void setVersionUpdated(boolean versionUpdated) {
        this.versionUpdated = versionUpdated;
    }

    public String getRemoteDebugToken() {
        return remoteDebugToken;
    }

    /**
     * A token starts debug mode: events then also go to the debug server.
     */
    public void setRemoteDebugToken(String token) {
        this.remoteDebugToken = token;
        // A non-null token turns debug mode on and null turns it off; setDebugMode can still
        // change it afterwards.
        this.debugMode = token != null;
    }

    public boolean isDebuggingUpload() {
        return remoteDebugUpload;
    }

    public void setRemoteDebugUpload(boolean upload) {
        this.remoteDebugUpload = upload;
    }

    /**
     * The deep link's debug type; "abtest_visual" and "visual" also choose the visual mode.
     */
    public void setDebugType(String type) {
        this.debugType = type;
        // Any other type, null included, clears the visual mode; e.g. "abtest" gives a null mode.
        this.visualMode = "abtest_visual".equals(type) || "visual".equals(type) ? type : null;
    }

    public String getExplainMode() {
        return debugType;
    }

    public void setDebugSession(String session) {
        this.debugSession = session;
    }

    public String getVTrackServerUrl() {
        return vTrackServerUrl;
    }

    public void setVTrackServerUrl(String url) {
        this.vTrackServerUrl = url;
    }

    /**
     * The deep link's action: "config" publishes a configuration, "debug" tries versions; it is
     * also where the experiment list was entered from.
     */
    public void setVisualAction(String action) {
        this.visualAction = action;
        // After this call both fields hold the same value, read through getPublishMode and
        // getExperimentEntrance.
        this.experimentEntrance = action;
    }

    public String getPublishMode() {
        return visualAction;
    }

    public String getExperimentEntrance() {
        return experimentEntrance;
    }

    public String getVisualMode() {
        return visualMode;
    }

    public void setVisualMode(String mode) {
        // Sets only the mode; a later setDebugType replaces it.
        this.visualMode = mode;
    }

    public String getVisualType() {
        return visualType;
    }

    public void setVisualType(String type) {
        this.visualType = type;
    }

    public JSONObject getVisualConfigData() {
        return visualConfig;
    }

    public void setVisualConfig(JSONObject config) {
        this.visualConfig = config;
        // A null config leaves the visual type as it was; any non-null config sets it to "config".
        this.visualType = config == null ? visualType : "config";
    }

    public JSONObject getVisualDebugData() {
        return currentVersion;
    }

    public void setCurrentVersion(JSONObject version) {
        // getVisualDebugData, getVisualAbConfig and getCurrentVariable all return this value.
        this.currentVersion = version;
    }

    /**
     * The version being tried in visual debugging: its variable and value override the cached
     * A/B values.
     */
    public JSONObject getVisualAbConfig() {
        return currentVersion;
    }

    public JSONObject getCurrentVariable() {
        return currentVersion;
    }

    public JSONArray getVariableList() {
        return versionList;
    }

    public void setVersionList(JSONArray versionList) {
        this.versionList = versionList;
    }

    public DATracker.OnScreenShotGrantListener getOnScreenShotGrantListener() {
        return onScreenShotGrantListener;
    }

    public void setOnScreenShotGrantListener(DATracker.OnScreenShotGrantListener listener) {
        this.onScreenShotGrantListener = listener;
    }
}
