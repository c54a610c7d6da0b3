/*
 * Keeps the latest network detection status in a memory cache built with the configured detect
 * timeout and a loader that returns UNKNOWN. On launch it creates the cache, seeds it with UNKNOWN
 * and subscribes to two services. DETECTION_STATUS emissions overwrite the cached status, and
 * NETWORK_CHANGE notifications clear it. getNetworkStatus reads the cache and works only after
 * doLaunch has created it.
 */
package com.netease.triton.modules.networkstatus;

import com.netease.android.extension.cache.memory.MemoryCacheItem;
import com.netease.android.extension.cache.memory.SampleMemoryCacheItem;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.NotifyServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.triton.TritonConfig;
import com.netease.triton.modules.detection.NetworkDetectionStatus;
import com.netease.triton.util.TritonShared;

public class NetworkStatusModule extends AbstractSDKModule<TritonConfig> implements INetworkStatusModule {

    /**
     * Null until doLaunch runs, so getNetworkStatus and both subscribers depend on launch having
     * happened first.
     */
    protected MemoryCacheItem<NetworkDetectionStatus> statusCache;

    /**
     * 监听清理缓存
     */
    NotifyServiceSubscriber clearCacheSubscriber = new NotifyServiceSubscriber() {
        @Override
        public void onNotify() {
            // Drops the held status on a network change, so a result from the previous network is
            // not returned.
            statusCache.clear();
        }
    };

    /**
     * 监听网络状态更新
     */
    ServiceSubscriber<NetworkDetectionStatus> statusSubscriber = new ServiceSubscriber<NetworkDetectionStatus>() {
        @Override
        public void onEmit(NetworkDetectionStatus data) {
            // Each emitted detection result replaces the cached one.
            updateNetworkStatus(data);
        }
    };

    @Override
    protected ProxyServiceUniqueId createServiceUniqueId() {
        return TritonShared.Service.NETWORK_STATUS;
    }

    @Override
    public NetworkDetectionStatus getNetworkStatus() {
        return statusCache.get();
    }

    @Override
    protected void doLaunch(SDKLaunchMode mode, Chain<TritonConfig> chain) throws Exception {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[NetworkStatusModule]onModuleLaunch...");
        }

        TritonConfig config = chain.getConfig();

        // The detect timeout from the config goes to the cache along with a loader that logs and
        // returns UNKNOWN.
        statusCache = new SampleMemoryCacheItem<NetworkDetectionStatus>(config.getDetectTimeout(), new NFunc0R<NetworkDetectionStatus>() {
            @Override
            public NetworkDetectionStatus call() {
                if (TritonShared.logger.isDebugEnabled()) {
                    TritonShared.logger.logInfo("[NetworkStatusModule]Reset NetworkStatus to UNKNOWN.");
                }
                return NetworkDetectionStatus.UNKNOWN;
            }
        });

        // Seeds the cache so reads right after launch see UNKNOWN.
        updateNetworkStatus(NetworkDetectionStatus.UNKNOWN);

        // Subscribing after the cache exists means neither subscriber can run against a null
        // cache.
        getServiceKeeperController().subscribe(TritonShared.Service.DETECTION_STATUS, statusSubscriber);
        getServiceKeeperController().subscribe(TritonShared.Service.NETWORK_CHANGE, clearCacheSubscriber);

        chain.proceed(mode, config);
    }

    @Override
    protected void doShutdown(SDKLaunchMode mode) throws Exception {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[NetworkStatusModule]onModuleShutDown...");
        }

        // Only the subscriptions are removed; the cache and its last value stay in place.
        getServiceKeeperController().unsubscribe(TritonShared.Service.DETECTION_STATUS, statusSubscriber);
        getServiceKeeperController().unsubscribe(TritonShared.Service.NETWORK_CHANGE, clearCacheSubscriber);
    }

    protected void updateNetworkStatus(NetworkDetectionStatus networkDetectionResult) {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[NetworkStatusModule]updateNetworkStatus, networkDetectionResult: " + networkDetectionResult);
        }
        // The value is handed to the cache as given, null included.
        statusCache.setValue(networkDetectionResult);
    }
}
