/*
 * SDK module that ties the connectivity monitor to the network-type manager and publishes network
 * changes through the service keeper. A connectivity broadcast reaches onConnectionChanged, which
 * asks NetInformationManager to recompute the label. When the label changes, onNetworkTypeChanged
 * notifies subscribers of the NETWORK_CHANGE service. doLaunch builds these parts fresh and then
 * passes control down the chain; doShutdown detaches and stops the monitor and unregisters the
 * service.
 */
package com.netease.triton.modules.netmonitor;

import android.content.Context;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.servicekeeper.service.observable.NotifyObservableService;
import com.netease.triton.TritonConfig;
import com.netease.triton.util.TritonShared;
import com.netease.triton.util.TritonUtil;

public class NetworkMonitorModule extends AbstractSDKModule<TritonConfig> implements SDKModule<TritonConfig>, NetworkStatusMonitorListener, NetStatusChangeListener {

    private NetworkMonitor networkMonitor;
    private NetInformationManager netInformationManager;
    private NotifyObservableService notifyService;

    @Override
    public void onConnectionChanged() {
        // Skips the sync until doLaunch has created both parts.
        if (ObjectExt.allNotNull(netInformationManager, networkMonitor)) {
            // 网络变化立刻触发
            netInformationManager.syncNetworkType();
        }
    }

    @Override
    public void onNetworkTypeChanged(String networkType) {
        // The new label itself is not forwarded; subscribers learn only that the type changed.
        if (ObjectExt.allNotNull(netInformationManager, notifyService)) {
            notifyService.notifySubscribers();
        }
    }

    @Override
    public void doLaunch(SDKLaunchMode mode, Chain<TritonConfig> chain) throws Exception {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[NetworkMonitorModule]onModuleLaunch...");
        }

        // Stops a monitor left from an earlier launch, so its receiver and executor are released
        // before a new one is built.
        if (networkMonitor != null) {
            networkMonitor.stop();
        }

        Context context = TritonUtil.getContext();
        networkMonitor = new NetworkMonitor();
        networkMonitor.start(context);
        networkMonitor.addListener(this);

        netInformationManager = new NetInformationManager(context);
        netInformationManager.addListener(this);
        notifyService = new NotifyObservableService(TritonShared.Service.NETWORK_CHANGE);
        getServiceKeeperController().register(notifyService);

        // Called last, so later modules in the chain launch only after the notify service is
        // registered.
        chain.proceed(mode, chain.getConfig());
    }

    @Override
    public void doShutdown(SDKLaunchMode mode) throws Exception {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[NetworkMonitorModule]onModuleShutDown...");
        }

        if (networkMonitor != null) {
            networkMonitor.removeListener(this);
            networkMonitor.stop();
        }
        if (notifyService != null) {
            getServiceKeeperController().unregisterTick(notifyService);
        }
    }
}
