package com.netease.android.extension.modular;

/**
 * Notified after every module's onSDKStart has returned.
 */
public interface SDKLifecycleListeners$OnSDKStartSuccessListener {
    /**
     * SDK 启动成功
     * @param launchMode 启动模式
     */
    void onStartSuccess(SDKLaunchMode launchMode);
}
