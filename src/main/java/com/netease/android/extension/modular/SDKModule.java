package com.netease.android.extension.modular;

import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;

/**
 * Lifecycle of one SDK part. An instance launches modules in list order and runs the shutdown
 * hooks in reverse order.
 */
public interface SDKModule<Config> {
    /**
     * 在 onLaunch() 方法之前调用 <code>setServiceKeeperController()</code> 方法，
     * 为其传入一个可用的 IServiceKeeperController实例
     */
    void setServiceKeeperController(@Nullable IServiceKeeperController serviceKeeperController);

    /**
     * 处理消息
     *
     * @param launchMode SDK 启动模式
     * @param chain      消息处理链
     */
    void onLaunch(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception;

    /**
     * The instance calls this during shutdown even for modules whose launch never ran.
     */
    void onShutdown(SDKLaunchMode launchMode) throws Exception;

    /**
     * SDK启动时回调
     * @param launchMode SDK 启动模式
     */
    void onSDKStart(SDKLaunchMode launchMode) throws Exception;

    /**
     * SDK停止之前回调
     * @param launchMode SDK 启动模式
     */
    void onSDKStop(SDKLaunchMode launchMode) throws Exception;

    /**
     * SDK完全关闭后的回调
     * @param launchMode SDK 启动模式
     * @throws Exception
     */
    void onSDKShutdown(SDKLaunchMode launchMode) throws Exception;

    /**
     * 消息处理链
     *
     * @param <Config> SDK Config
     */
    interface Chain<Config> {
        /**
         * 获取配置参数
         *
         * @return SDK Config
         */
        Config getConfig();

        /**
         * 继续执行
         * 配置新的 Config, 若要沿用原有 Config, 则传入 chain.getConfig()
         *
         * @param launchMode 启动模式
         * @param config     当前模块配置
         */
        void proceed(SDKLaunchMode launchMode, Config config) throws Exception;
    }
}
