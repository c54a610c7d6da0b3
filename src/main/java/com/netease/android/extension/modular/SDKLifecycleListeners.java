package com.netease.android.extension.modular;

/**
 * The listeners an SDK instance tells about its start and shutdown.
 */
public interface SDKLifecycleListeners {

    /**
     * Notified after all modules have shut down, before a managed controller is destroyed.
     */
    interface OnSDKShutdownSuccessListener {
        /**
         * SDK 关闭成功
         * @param launchMode 启动模式
         */
        void onShutdownSuccess(SDKLaunchMode launchMode);
    }

    /**
     * damage is the failing exception's message and may be null.
     */
    interface OnSDKStartFailListener {
        /**
         * SDK 启动失败
         * @param mode 启动模式
         * @param damage 异常信息
         * @param cause 导致失败的异常
         */
        void onStartFail(SDKLaunchMode mode, String damage, Exception cause);
    }

    /**
     * Notified after every module's onSDKStart has returned.
     */
    interface OnSDKStartSuccessListener {
        /**
         * SDK 启动成功
         * @param launchMode 启动模式
         */
        void onStartSuccess(SDKLaunchMode launchMode);
    }
}
