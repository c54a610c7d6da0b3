package com.netease.huatian.phone;

/**
 * Switches of the voice call that the server hands out with the start-up info.
 */
public class PhoneDataModule {

    /**
     * 全站拨打开关: whether a match may go out to the whole site. Off until the start-up info
     * turns it on.
     */
    private static volatile boolean sFullSiteCallEnabled;

    public static void setFullSiteCallEnabled(boolean enabled) {
        sFullSiteCallEnabled = enabled;
    }

    public static boolean isGlobalCallEnabled() {
        return sFullSiteCallEnabled;
    }
}
