package com.netease.android.extension.modular;

/**
 * Notified after all modules have shut down, before a managed controller is destroyed.
 */
public interface SDKLifecycleListeners$OnSDKShutdownSuccessListener {
    /**
     * SDK 关闭成功
     * @param launchMode 启动模式
     */
    void onShutdownSuccess(SDKLaunchMode launchMode);
}
