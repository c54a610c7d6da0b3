package com.netease.huatian.constants;

/**
 * 当前使用的host及调试开关
 */
class Configure {

    /**
     * Package-private state, set by ConfigHelper. Booleans start false and hosts start null until
     * initConfig runs.
     */
    static boolean debugMode;
    static boolean pushDebugMode;
    static String releaseHost;
    static String releaseAltHost;
    static String debugHost;
    static String debugAltHost;

    /**
     * Has no default other than false. It changes only through ConfigHelper.setOverlaySettingsOpened.
     */
    static boolean overlaySettingsOpened;

}
