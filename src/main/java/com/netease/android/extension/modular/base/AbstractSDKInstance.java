/*
 * Drives one SDK's lifecycle under a single reentrant lock. start builds the module list with the
 * configuration module first, hands every module the controller and launches them through a chain
 * in which each module starts the next by calling proceed. It then calls each module's onSDKStart
 * and the success listeners. Any exception notifies the failure listeners, runs shutDown and is
 * rethrown wrapped. shutDown walks the modules in reverse in three passes, clears the list and
 * notifies the shutdown listeners.
 */
package com.netease.android.extension.modular.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.netease.android.extension.error.SDKStartFailException;
import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.modular.SDKChain;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKLifecycleListeners;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.util.ELog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * SDK 实例，必须手动调用 SDK 启动方法 <code>start()</code> ，以初始化各 Module，并控制 SDK 启动流程
 * 
 * @param <Config> SDK Config
 */
public abstract class AbstractSDKInstance<Config> {

    /** 上下文 */
    protected Context context;

    /** SDK 配置 */
    @NonNull
    protected Config config;

    /** 服务管理器 */
    private IServiceKeeperController serviceKeeperController;
    /**
     * When true, this instance calls the controller's init at start and destroy at the end of
     * shutDown. The two-argument constructor and setController set it to true.
     */
    private boolean managesController;

    /** Module 列表 */
    @NonNull
    protected final List<SDKModule<Config>> modules;

    /** SDK 是否已启动 */
    protected boolean started;

    /**
     * Must be reentrant: start's failure path calls shutDown while still holding it, and a
     * non-reentrant lock would block there.
     */
    private Lock lock;

    /**
     * The notify methods test these sets with a null-tolerant check, so a set left null means no
     * listeners are called.
     */
    private Set<SDKLifecycleListeners.OnSDKStartSuccessListener> startSuccessListeners;

    private Set<SDKLifecycleListeners.OnSDKStartFailListener> startFailListeners;

    private Set<SDKLifecycleListeners.OnSDKShutdownSuccessListener> shutdownSuccessListeners;

    public AbstractSDKInstance(@NonNull Config config, @Nullable IServiceKeeperController serviceKeeperController) {
        this(config, serviceKeeperController, true);
    }

    public AbstractSDKInstance(@NonNull Config config,
                               @Nullable IServiceKeeperController serviceKeeperController,
                               boolean manageServiceKeeper) {
        this.lock = new ReentrantLock();
        this.modules = new ArrayList<>();
        this.config = config;
        this.serviceKeeperController = serviceKeeperController;
        this.managesController = manageServiceKeeper;
    }

    /**
     * 创建SDK配置组件
     *
     * @return SDKConfigurationModule
     */
    @NonNull
    protected abstract SDKConfigurationModule<Config> createConfigurationModule();

    /**
     * [安全方法]
     * SDK启动时回调
     */
    public void onSDKLaunch(SDKLaunchMode launchMode){
        if (ELog.isDebugEnabled()) {
            ELog.debug("[" + this.getClass().getSimpleName() + "]"  + "onSDKLaunch, launchMode: " + launchMode);
        }
    }

    private void launchWithController(SDKLaunchMode launchMode) {
        // Runs before any module is created, so an exception from init aborts start and goes
        // through the failure path.
        if (serviceKeeperController != null && managesController) {
            serviceKeeperController.init();
        }
        onSDKLaunch(launchMode);
    }

    /**
     * [安全方法]
     * SDK 启动失败
     * @param launchMode 启动模式
     * @param damage 异常信息
     * @param cause 导致失败的异常
     */
    protected void onSDKStartFail(SDKLaunchMode launchMode, String damage, Exception cause) {
    }

    /**
     * [安全方法]
     * SDK停止后回调
     */
    public void onSDKShutdown(SDKLaunchMode launchMode){
        if (ELog.isDebugEnabled()) {
            ELog.debug("[" + this.getClass().getSimpleName() + "]" + "onSDKShutdown, launchMode: " + launchMode);
        }
    }

    private void notifyShutdownSuccess(SDKLaunchMode launchMode) {
        onSDKShutdown(launchMode);
        // The instance hook and the listeners run before the managed controller is destroyed.
        if (!CollectionExt.isEmptyCollection(shutdownSuccessListeners)) {
            for (SDKLifecycleListeners.OnSDKShutdownSuccessListener listener : shutdownSuccessListeners) {
                listener.onShutdownSuccess(launchMode);
            }
        }
        if (serviceKeeperController != null && managesController) {
            serviceKeeperController.destroy();
        }
    }

    private void notifyStartSuccess(SDKLaunchMode launchMode) {
        onSDKStart(launchMode);
        if (!CollectionExt.isEmptyCollection(startSuccessListeners)) {
            for (SDKLifecycleListeners.OnSDKStartSuccessListener listener : startSuccessListeners) {
                listener.onStartSuccess(launchMode);
            }
        }
    }

    /**
     * Called before shutDown in start's catch block, so failure listeners run before any module is
     * torn down.
     */
    private void notifyStartFail(SDKLaunchMode launchMode, String damage, Exception cause) {
        onSDKStartFail(launchMode, damage, cause);
        if (!CollectionExt.isEmptyCollection(startFailListeners)) {
            for (SDKLifecycleListeners.OnSDKStartFailListener listener : startFailListeners) {
                listener.onStartFail(launchMode, damage, cause);
            }
        }
    }

    private void notifyStop(SDKLaunchMode launchMode) {
        onSDKStop(launchMode);
    }

    /**
     * @return SDK 上下文
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return 服务实例
     */
    public IServiceKeeperController getServiceKeeperController() {
        return serviceKeeperController;
    }

    /**
     * @return SDK是否已启动
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * [安全方法]
     * SDK启动时回调
     */
    public void onSDKStart(SDKLaunchMode launchMode){
        if (ELog.isDebugEnabled()) {
            ELog.debug("[" + this.getClass().getSimpleName() + "]" + "onSDKStart, launchMode: " + launchMode);
        }
    }

    /**
     * [安全方法]
     * SDK停止之前回调
     */
    public void onSDKStop(SDKLaunchMode launchMode){
        if (ELog.isDebugEnabled()) {
            ELog.debug("[" + this.getClass().getSimpleName() + "]"  + "onSDKStop, launchMode: " + launchMode);
        }
    }

    /**
     * 设置上下文
     *
     * @param context 上下文
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 设置服务管理器
     *
     * @param serviceKeeperController 服务管理器
     */
    public void setController(@Nullable IServiceKeeperController serviceKeeperController) {
        configureController(serviceKeeperController, true);
    }

    /**
     * With manages false, start skips init and shutDown skips destroy. The controller reaches the
     * modules at the next start.
     */
    public void configureController(@Nullable IServiceKeeperController controller, boolean manages) {
        this.serviceKeeperController = controller;
        this.managesController = manages;
    }

    /**
     * 手动关闭SDK的入口。AbstractSDKInstance的核心逻辑
     */
    public final void shutDown() {
        this.lock.lock();
        try {
            SDKLaunchMode launchMode = SDKLaunchMode.COLD;
            if (ELog.isDebugEnabled()) {
                ELog.debug("[" + getClass().getSimpleName() + "]shutDown...");
            }

            // Cleared first, so isStarted reads false during teardown. shutDown does not check
            // this flag; on an instance that was never started, the module list is empty and only
            // the instance hooks, listeners and controller destroy run.
            started = false;

            notifyStop(launchMode);

            // 逆序通知各 Module
            if (!modules.isEmpty()) {
                SDKModule<Config> module;

                // Every module gets onSDKStop before any gets onShutdown, and all onShutdown calls
                // finish before any onSDKShutdown. Each pass runs last to first, the reverse of
                // launch order.
                for (int i = modules.size() - 1; i >= 0; i--) {
                    module = modules.get(i);
                    try {
                        module.onSDKStop(launchMode);
                    } catch (Throwable e) {
                        ELog.error("[" + getClass().getSimpleName() + "]shutDown, module.onSDKStop[" + module.getClass().getSimpleName() + "] error: ", e);
                    }
                }

                for (int i = modules.size() - 1; i >= 0; i--) {
                    module = modules.get(i);
                    try {
                        // AbstractSDKModule returns early when not marked launched, so after a
                        // failed start only modules that reached proceed tear down.
                        module.onShutdown(launchMode);
                    } catch (Throwable e) {
                        ELog.error("[" + getClass().getSimpleName() + "]shutDown, module.onShutdown[" + module.getClass().getSimpleName() + "] error: ", e);
                    }
                }

                for (int i = modules.size() - 1; i >= 0; i--) {
                    module = modules.get(i);
                    try {
                        module.onSDKShutdown(launchMode);
                    } catch (Throwable e) {
                        ELog.error("[" + getClass().getSimpleName() + "]shutDown, module.onSDKShutdown[" + module.getClass().getSimpleName() + "] error: ", e);
                    }
                }
            }
            // 手动清空
            modules.clear();

            // 通知 ShutDown 完成
            notifyShutdownSuccess(launchMode);
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * 手动启动SDK的入口。AbstractSDKInstance的核心逻辑
     * 调用顺序: createConfigurationModule => registerModules => "各 Module::onLaunch"
     *
     * 1.所有"Module::onLaunch"方法按列表顺序回调;
     * 2.配置模块先于其它Module执行
     * 3. "Module::onLaunch" 方法执行的线程，就是 start 本次启动执行的线程
     *
     */
    public final void start() {
        lock.lock();
        try {
            SDKLaunchMode launchMode = SDKLaunchMode.COLD;
            if (ELog.isDebugEnabled()) {
                ELog.debug("[" + getClass().getSimpleName() + "]start...");
            }

            if (started) {
                ELog.warn("[" + getClass().getSimpleName() + "]SDK is already started.");
                return;
            } else {
                // Set before any launch step, so a start call that reaches the check above during
                // launching returns instead of launching twice. shutDown resets it on failure.
                started = true;
            }

            try {
                launchWithController(launchMode);

                // 初始化各 Module
                if (!modules.isEmpty()) {
                    // Drops leftover entries, so the configuration module lands at index 0 and the
                    // chain launches it first.
                    modules.clear();
                }

                // 仅保证 配置模块 首先被加入
                modules.add(createConfigurationModule());

                // 核心模块通过后续 registerModules 方法添加
                registerModules(modules);


                // Every module, even with a null controller, receives it before any onLaunch,
                // because AbstractSDKModule registers its proxy service inside onLaunch.
                for (SDKModule<Config> module : modules) {
                    // 在各 Module 的 onLaunch 之前设置服务管理器
                    module.setServiceKeeperController(serviceKeeperController);
                }

                // 组成消息处理链, 依次执行
                SDKModule.Chain<Config> chain = new SDKChain<>(modules, 0, config);
                // Launches module 0 with a chain at index 1, and later modules launch only if each
                // earlier module calls proceed. With three modules, module 0's proceed launches
                // module 1 with index 2, then module 2 with index 3. That last proceed returns
                // because 3 is not below the size. The config passed to proceed becomes the next
                // chain's config.
                chain.proceed(launchMode, config);

                // Reached only after the whole chain returns. Unlike shutDown's passes, an
                // exception here is not caught per module and fails the whole start.
                for (SDKModule<Config> module : modules) {
                    module.onSDKStart(launchMode);
                }

                notifyStartSuccess(launchMode);
            } catch (Exception e) {
                // Catches failures from the controller's init, from creating and registering the
                // modules, from launching, from onSDKStart and from the success listeners alike.
                ELog.error("[" + getClass().getSimpleName() + "]" + "start failed, error: ", e);
                // 通知启动失败，然后调用 shutDown 清理
                notifyStartFail(launchMode, e.getMessage(), e);

                // The lock is reentrant, so this call proceeds while this thread already holds the
                // lock. It tears down launched modules, notifies the shutdown listeners and
                // destroys a managed controller.
                shutDown();
                // Thrown only after the failure listeners and teardown have run, so callers of
                // start see an unchecked exception wrapping the original cause.
                throw new SDKStartFailException("[" + getClass().getSimpleName() + "]" + "Start failed" , e);
            }
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * 注册各模块
     * 仅仅负责real modules的构造与注册
     *
     * @param modules 模块列表
     */
    @VisibleForTesting
    public abstract void registerModules(@NonNull List<SDKModule<Config>> modules);
}
