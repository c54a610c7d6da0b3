package com.netease.triton.modules.detection.strategy;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.servicekeeper.service.observable.DefaultObservableService;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.triton.TritonConfig;
import com.netease.triton.framework.strategy.detection.DetectionStrategy;
import com.netease.triton.modules.detection.NetworkDetectionStatus;
import com.netease.triton.modules.detection.OnDetectionListener;
import com.netease.triton.util.TritonShared;

/**
 * Connects the configured detection strategy to the detection status service, so status changes
 * are published to observers.
 */
public class DetectionStrategyModule extends AbstractSDKModule<TritonConfig>
        implements IDetectionStrategyModule, OnDetectionListener {
    private DetectionStrategy detectionStrategy;
    private DefaultObservableService<NetworkDetectionStatus> statusService;

    @Override
    protected ProxyServiceUniqueId createServiceUniqueId() {
        return TritonShared.Service.DETECTION_STRATEGY_MODULE;
    }

    @Override
    public DetectionStrategy getDetectionStrategy() {
        return detectionStrategy;
    }

    @Override
    protected void doLaunch(SDKLaunchMode launchMode, SDKModule.Chain<TritonConfig> chain) throws Exception {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[DetectionStrategyModule]onModuleLaunch...");
        }
        TritonConfig config = chain.getConfig();
        this.detectionStrategy = config.getDetectionStrategy();
        // The service is registered before the listener is added, so it exists whenever the
        // strategy reports a status.
        statusService = new DefaultObservableService<>(TritonShared.Service.DETECTION_STATUS);
        getServiceKeeperController().register(statusService);

        this.detectionStrategy.addListener(this);

        // Proceeds only after this module is set up, so later modules can rely on the strategy and
        // the service.
        chain.proceed(launchMode, config);
    }

    @Override
    protected void doShutdown(SDKLaunchMode launchMode) throws Exception {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[DetectionStrategyModule]onModuleShutDown...");
        }
        // The listener is removed before the service is unregistered, so no status is published
        // after the service is gone.
        detectionStrategy.removeListener(this);

        if (statusService != null) {
            getServiceKeeperController().unregisterTick(statusService);
        }
    }

    @Override
    public void onDetectionStatus(NetworkDetectionStatus status) {
        // Passes every strategy status on to the observers of DETECTION_STATUS.
        statusService.dispatchEmit(status);
    }
}
