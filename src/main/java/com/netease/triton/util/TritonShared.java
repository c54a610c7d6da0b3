/*
 * Holds the values all of Triton shares: one logger and the ids under which modules, the config
 * proxy and observable streams are kept in the service keeper. Whoever provides a service and
 * whoever fetches it must use the same constant; TritonUtil.getConfig reads CONFIG_SERVICE, and
 * DetectionWorkerModule gives DETECTION_WORKER as its id.
 */
package com.netease.triton.util;

import com.netease.android.extension.log.NLogger;
import com.netease.android.extension.modular.base.SDKConfigurationModule;
import com.netease.android.extension.servicekeeper.service.observable.ObservableServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.triton.TritonConfig;
import com.netease.triton.modules.detection.IDetectionWorkerModule;
import com.netease.triton.modules.detection.NetworkDetectionStatus;
import com.netease.triton.modules.detection.strategy.IDetectionStrategyModule;
import com.netease.triton.modules.networkstatus.INetworkStatusModule;

/**
 * What all of Triton shares: its logger and the ids its modules and services are kept under.
 */
public class TritonShared {
    /**
     * One static logger; PingUtil and SocketUtil write their warnings here.
     */
    public static final NLogger logger = new NLogger();

    /**
     * Proxy ids name services obtained as objects of the given type; observable ids name streams
     * of values, here detection statuses and network changes.
     */
    public static class Service {
        public static final ProxyServiceUniqueId<TritonConfig> CONFIG_SERVICE =
                new ProxyServiceUniqueId<>("TRITON_CONFIG_SERVICE");
        public static final ProxyServiceUniqueId<SDKConfigurationModule> CONFIGURATION_UNIQUE_ID =
                new ProxyServiceUniqueId<>("TRITON_CONFIGURATION_MODULE");
        public static final ProxyServiceUniqueId<IDetectionStrategyModule> DETECTION_STRATEGY_MODULE =
                new ProxyServiceUniqueId<>("TRITON_DETECTION_STRATEGY_MODULE");
        /**
         * Must stay the id that DetectionWorkerModule.createServiceUniqueId returns.
         */
        public static final ProxyServiceUniqueId<IDetectionWorkerModule> DETECTION_WORKER =
                new ProxyServiceUniqueId<>("TRITON_DETECTION_WORKER_MODULE");
        public static final ProxyServiceUniqueId<INetworkStatusModule> NETWORK_STATUS =
                new ProxyServiceUniqueId<>("TRITON_NETWORK_STATUS_MODULE");
        public static final ObservableServiceUniqueId<NetworkDetectionStatus> DETECTION_STATUS =
                new ObservableServiceUniqueId<>("TRITON_DETECTION_STATUS");
        /**
         * The Void type parameter means a network change event carries no value.
         */
        public static final ObservableServiceUniqueId<Void> NETWORK_CHANGE =
                new ObservableServiceUniqueId<>("TRITON_NETWORK_CHANGE");
    }
}
