package com.netease.android.extension.modular;

/**
 * damage is the failing exception's message and may be null.
 */
public interface SDKLifecycleListeners$OnSDKStartFailListener {
    /**
     * SDK 启动失败
     * @param mode 启动模式
     * @param damage 异常信息
     * @param cause 导致失败的异常
     */
    void onStartFail(SDKLaunchMode mode, String damage, Exception cause);
}
