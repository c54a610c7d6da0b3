/*
 * Publishes resolved DomainInfo records through an IPC observable service and, when one arrives,
 * passes it to DomainCacheManager.setDomainCache. register() creates the service, attaches that
 * subscriber and registers it with ResultNotifyService's shared controller. notifyDomainInfo has
 * no effect until register() has run, and unregister() removes the service again.
 */
package com.netease.httpdns.ipc;

import com.netease.android.extension.servicekeeper.service.ipc.observable.IPCDefaultObservableService;
import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.util.ErrorLog;
import com.netease.httpdns.util.S;

public class DomainResultNotifyManager {

    /**
     * Null until register(); notifyDomainInfo and unregister both skip their work while it is
     * null.
     */
    private IPCDefaultObservableService<DomainInfo> domainResultNotifyService;

    public IPCDefaultObservableService<DomainInfo> getDomainResultNotifyService() {
        return domainResultNotifyService;
    }

    /**
     * Before register() the info is dropped without any error.
     */
    public void notifyDomainInfo(DomainInfo info){
        if(domainResultNotifyService!=null){
            domainResultNotifyService.sendOrDispatch(info);
        }
    }

    public void register() throws Exception{
        domainResultNotifyService = new IPCDefaultObservableService<>(S.Service.SUID_IPC_OBSERVABLE_DOMAINN_INFO);
        // The subscriber is attached before the service is registered with the controller, and
        // each received DomainInfo goes straight to the cache.
        domainResultNotifyService.addSubscriber(new IPCServiceSubscriber<DomainInfo>() {
            @Override
            public void onReceive(DomainInfo info, IPCRoute from) {
                if(ErrorLog.LOG.isDebugEnabled()) {
                    ErrorLog.LOG.logInfo("[DomainResultNotifyManager]onReceive");
                }
                DomainCacheManager.setDomainCache(info);
            }
        });
        // Needs the controller already initialised; ResultNotifyService.start() calls init()
        // before it calls register() here.
        ResultNotifyService.getInstance().getServiceKeeperController().register(domainResultNotifyService);
    }

    public void unregister() throws Exception {
        if(domainResultNotifyService!=null){
            ResultNotifyService.getInstance().getServiceKeeperController().unregisterTick(domainResultNotifyService);
        }
    }
}
