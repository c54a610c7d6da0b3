package com.netease.androidcrashhandler;

import com.netease.androidcrashhandler.config.ConfigCore;

/**
 * The app's handle on the crash hunter for its own reports: the network utils that post them,
 * the configuration whose extension info goes with the next crash, and the crash callback.
 */
public class AndroidCrashHandler {
    private static final AndroidCrashHandler INSTANCE = new AndroidCrashHandler();

    private final MyNetworkUtils networkUtils = new MyNetworkUtils();
    private MyCrashCallBack callBack;

    public static AndroidCrashHandler getInstance() {
        return INSTANCE;
    }

    public MyNetworkUtils getNetworkUtils() {
        return networkUtils;
    }

    public ConfigCore getConfig() {
        return ConfigCore.getInstance();
    }

    public void setCallBack(MyCrashCallBack callBack) {
        this.callBack = callBack;
    }

    public MyCrashCallBack getCallBack() {
        return callBack;
    }
}
