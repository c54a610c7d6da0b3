/*
 * Publishes the chosen DNSServer through an IPC observable service. When one arrives, it saves it
 * in ServerCacheManager and reports a successful server request to HttpDnsRequestManager.
 * register() creates the service, attaches that subscriber and registers it with
 * ResultNotifyService's controller. notifyServerAddress and unregister do nothing before
 * register() has run.
 */
package com.netease.httpdns.ipc;

import com.netease.android.extension.servicekeeper.service.ipc.observable.IPCDefaultObservableService;
import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.request.HttpDnsRequestManager;
import com.netease.httpdns.util.ErrorLog;
import com.netease.httpdns.util.S;

public class ServerResultNotifyManager {

    private IPCDefaultObservableService<DNSServer> serverResultNotifyService;

    /**
     * serverRequestSuccess is called only when saveDnsServer returns true; a false result leaves
     * the request manager untouched.
     */
    private void handleServerResult(DNSServer server){
        if(ServerCacheManager.getInstance().saveDnsServer(server)){
            HttpDnsRequestManager.getInstance().serverRequestSuccess();
        }
    }

    public IPCDefaultObservableService<DNSServer> getServerResultNotifyService() {
        return serverResultNotifyService;
    }

    public void notifyServerAddress(DNSServer server){
        if(serverResultNotifyService!=null){
            serverResultNotifyService.sendOrDispatch(server);
        }
    }

    /**
     * Relies on ResultNotifyService.start() having initialised the shared controller first.
     */
    public void register() throws Exception{
        serverResultNotifyService = new IPCDefaultObservableService<>(S.Service.SUID_IPC_OBSERVABLE_SERVER_ADDRESS);
        serverResultNotifyService.addSubscriber(new IPCServiceSubscriber<DNSServer>() {
            @Override
            public void onReceive(DNSServer dnsServer, IPCRoute from) {
                if(ErrorLog.LOG.isDebugEnabled()) {
                    ErrorLog.LOG.logInfo("[ServerResultNotifyManager]onReceive");
                }
                handleServerResult(dnsServer);
            }
        });
        ResultNotifyService.getInstance().getServiceKeeperController().register(serverResultNotifyService);
    }

    /**
     * Removal goes through unregisterTick, the same call the other managers use.
     */
    public void unregister() throws Exception {
        if(serverResultNotifyService!=null){
            ResultNotifyService.getInstance().getServiceKeeperController().unregisterTick(serverResultNotifyService);
        }
    }

}
