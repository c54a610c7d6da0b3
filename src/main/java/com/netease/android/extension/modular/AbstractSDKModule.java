package com.netease.android.extension.modular;

import android.util.Log;

import androidx.annotation.Nullable;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyService;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.android.extension.util.ELog;

/**
 * Guards launch and shutdown with a flag and optionally registers this module as a proxy service.
 */
public abstract class AbstractSDKModule<Config> implements SDKModule<Config> {
    private static final String TAG = "AbstractSDKModule";
    private boolean launched;

    private IServiceKeeperController serviceKeeperController;

    public AbstractSDKModule() {
        this.launched = false;
    }

    @Override
    public void setServiceKeeperController(@Nullable IServiceKeeperController controller) {
        this.serviceKeeperController = controller;
    }

    /**
     * Returning null, the default, skips proxy registration. Any id must be equal on every call,
     * since unregister builds it again.
     */
    protected ProxyServiceUniqueId createServiceUniqueId() {
        return null;
    }

    private void unregisterProxyService(SDKLaunchMode launchMode) throws Exception{
        ProxyServiceUniqueId id = createServiceUniqueId();
        if (!ObjectExt.allNotNull(serviceKeeperController, id)) {
            return;
        }

        serviceKeeperController.unregister(id);
    }

    @SuppressWarnings("unchecked")
    private void registerProxyService(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception{
        ProxyServiceUniqueId id = createServiceUniqueId();
        if (!ObjectExt.allNotNull(serviceKeeperController, id)) {
            return;
        }

        // The module itself is the service object behind the id.
        ProxyService proxyService = new ProxyService<>(id, this);
        serviceKeeperController.register(proxyService);
    }

    @Override
    public final void onLaunch(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception {
        if (ELog.isDebugEnabled()) {
            ELog.debug("[" + this.getClass().getSimpleName() + "]" + "onLaunch, launchMode: " + launchMode);
        }

        // A repeated launch returns without calling doLaunch, so this chain does not advance past
        // this module again.
        if (launched) {
            Log.i(TAG, "[" + this.getClass().getSimpleName() + "]" + "onLaunch, is already launched.");
            return;
        }

        boolean registered = false;
        try {
            // Register ProxyService
            registerProxyService(launchMode, chain);
            registered = true;

            // Registration happened just before, so the service exists while this and later
            // modules launch. doLaunch must call chain.proceed for later modules to launch, and
            // their failures surface here too. This module counts as launched once it proceeds.
            final Chain<Config> next = chain;
            doLaunch(launchMode, new Chain<Config>() {
                @Override
                public Config getConfig() {
                    return next.getConfig();
                }

                @Override
                public void proceed(SDKLaunchMode launchMode, Config config) throws Exception {
                    launched = true;
                    next.proceed(launchMode, config);
                }
            });
            launched = true;

            afterLaunch(launchMode, chain);
        } catch (Exception e) {
            Log.e(TAG, "[AbstractMamAgentModule]onLaunch failed");
            // Also reached when a later module fails inside proceed. A module that proceeded stays
            // launched, so shutdown tears its work down and unregisters its proxy service.
            // A failed register (e.g. a duplicate id) leaves the other service registered.
            if (registered && !launched) {
                try {
                    unregisterProxyService(launchMode);
                } catch (Exception unregisterError) {
                    Log.e(TAG, "[AbstractMamAgentModule]onLaunch unregister failed");
                }
            }
            throw e;
        }
    }

    /**
     * onLaunch 入口之后调用此方法初始化
     *
     * @param launchMode 启动模式
     * @param chain      Module 链
     */
    protected abstract void doLaunch(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception;

    @Override
    public final void onShutdown(SDKLaunchMode launchMode) throws Exception {
        if (ELog.isDebugEnabled()) {
            ELog.debug("[" + this.getClass().getSimpleName() + "]" + "onShutdown, launchMode: " + launchMode);
        }

        // Skips modules that never launched or whose launch failed.
        if (!launched) {
            Log.i(TAG, "[" + this.getClass().getSimpleName() + "]" + "onShutDown, is not launched.");
            return;
        }

        beforeShutdown(launchMode);

        // If doShutdown throws, launched stays true and the proxy service stays registered.
        doShutdown(launchMode);
        launched = false;

        // Unregister ProxyService
        unregisterProxyService(launchMode);
    }

    /**
     * onShutdown 时调用此方法执行关闭
     *
     * @param launchMode 启动模式
     */
    protected abstract void doShutdown(SDKLaunchMode launchMode) throws Exception;

    public IServiceKeeperController getServiceKeeperController() {
        return serviceKeeperController;
    }


    /**
     * doLaunch 之后调用
     *
     * @param launchMode 启动模式
     * @param chain      Module 链
     */
    private void afterLaunch(SDKLaunchMode launchMode, Chain<Config> chain) throws Exception {

    }


    /**
     * doShutdown 之前调用
     *
     * @param launchMode 启动模式
     */
    private void beforeShutdown(SDKLaunchMode launchMode) throws Exception {

    }

    @Override
    public void onSDKStop(SDKLaunchMode launchMode) throws Exception {

    }

    @Override
    public void onSDKStart(SDKLaunchMode launchMode) throws Exception {

    }

    @Override
    public void onSDKShutdown(SDKLaunchMode launchMode) throws Exception {

    }
}
