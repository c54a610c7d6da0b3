package com.netease.mobidroid;

/**
 * Server addresses and names shared by the tracker's parts. The collector host comes from
 * DAConfig, which tests point at a server on this machine.
 */
public class Constants {
    public static final String ABTEST_DEBUG = "abtest";
    public static final String ABTEST_VISUAL_DEBUG = "abtest_visual";
    public static final String VISUAL_DEBUG = "visual";

    public static final String DA_CLOSE_ACTION = "com.netease.mobidroid.Constants.DA_CLOSE_ACTION";
    public static final String DA_ACTION_ON_VAR_VERSION_CHANGED = "com.netease.mobidroid.Constants.DA_ACTION_ON_VAR_VERSION_CHANGED";

    public static final String CONFIG_URL = DAConfig.getServer() + "/config/";
    public static final String EXPERIMENT_URL = DAConfig.getServer() + "/experiment";
    public static final String RECEIVER_URL = DAConfig.getServer() + "/track/m/receiver";
    public static final String DEBUG_URL = DAConfig.getServer() + "/track/m/debug";
}
