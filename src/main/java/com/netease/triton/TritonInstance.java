/*
 * Runs the SDK instance: the static block tags the shared logger once when the class loads, the
 * base class receives the config and optional controller, and registerModules supplies the network
 * monitor, detection strategy, network status and detection worker modules in that order.
 * getDetectionStatus delegates to a TritonApiImpl, which reaches those modules through the
 * service-keeper controller. The fluent setters write into the held config and return this, so
 * calls can be chained after init.
 */
package com.netease.triton;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.modular.base.SDKConfigurationModule;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.triton.exporter.RequestSnapshotCaptor;
import com.netease.triton.exporter.TritonApi;
import com.netease.triton.modules.configuration.ConfigurationModule;
import com.netease.triton.modules.detection.DetectionWorkerModule;
import com.netease.triton.modules.detection.NetworkDetectionStatus;
import com.netease.triton.modules.detection.strategy.DetectionStrategyModule;
import com.netease.triton.modules.netmonitor.NetworkMonitorModule;
import com.netease.triton.modules.networkstatus.NetworkStatusModule;
import com.netease.triton.util.TritonShared;

import java.util.List;

/**
 * Triton实例，持有 {@link TritonConfig} 并注册各功能模块。
 */
public class TritonInstance extends AbstractSDKInstance<TritonConfig> implements TritonApi {
    static {
        TritonShared.logger.setTag("Triton");
    }
    private TritonApi apiImpl = new TritonApiImpl();

    /**
     * Package-private: instances come from Triton's factory with a default config and no
     * controller until Triton.init sets one.
     */
    TritonInstance(@NonNull TritonConfig config, @Nullable IServiceKeeperController controller) {
        super(config, controller);
    }

    /**
     * {@link TritonApi}接口的实现
     */
    @WorkerThread
    @Override
    public NetworkDetectionStatus getDetectionStatus(int timeoutMillis) {
        // May block, since an unknown cached state triggers a synchronous detection that waits up
        // to timeoutMillis; hence the worker-thread annotation.
        return apiImpl.getDetectionStatus(timeoutMillis);
    }

    @NonNull
    @Override
    protected SDKConfigurationModule<TritonConfig> createConfigurationModule() {
        // Supplies the SDK's own configuration module to the base class.
        return new ConfigurationModule();
    }

    @Override
    public void onSDKLaunch(SDKLaunchMode launchMode) {
        super.onSDKLaunch(launchMode);
    }

    @Override
    public void onSDKStart(SDKLaunchMode launchMode) {
        super.onSDKStart(launchMode);
    }

    @VisibleForTesting
    @Override
    public void registerModules(@NonNull List<SDKModule<TritonConfig>> list) {
        // Adds the four modules in a fixed order, and the list keeps that order.
        list.add(new NetworkMonitorModule());
        list.add(new DetectionStrategyModule());
        list.add(new NetworkStatusModule());
        list.add(new DetectionWorkerModule());
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    public TritonInstance setRequestSnapshotCaptor(final RequestSnapshotCaptor captor) {
        // config is the base class's held configuration, so the captor is seen by anything that
        // reads that config.
        config.setRequestSnapshotCaptor(captor);
        return this;
    }

    public TritonInstance setDebugMode(final boolean debugMode) {
        config.setDebugMode(debugMode);
        // Besides the config call, sets the debug flag on the shared logger used throughout the
        // SDK.
        TritonShared.logger.setDebugEnabled(debugMode);
        return this;
    }
}
