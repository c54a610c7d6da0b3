/*
 * Process-wide entry point that owns the IPC pieces of the HTTP DNS SDK: a lazily built service
 * keeper controller, the server and domain result notify managers, and the lock manager. start()
 * tears down any previous setup, initialises the controller, then creates and registers the three
 * managers, each of which registers itself through getServiceKeeperController(). Callers then
 * publish results with the notify methods and coordinate requests with tryDomainRequest,
 * tryServerRequest and release. All of these do nothing while the relevant manager is null, which
 * is the case before start().
 */
package com.netease.httpdns.ipc;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.controller.ServiceKeeperController;
import com.netease.android.extension.usage.NLazy;
import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.util.ErrorLog;
import com.netease.httpdns.util.S;

public class ResultNotifyService {

    private static ResultNotifyService instance;

    private ServerResultNotifyManager serverResultNotifyManager;

    private DomainResultNotifyManager domainResultNotifyManager;

    private LockManager lockManager;

    /**
     * Static and shared across restarts. It is built on the first get() from HttpDnsService's
     * application context, so that context must be available before any controller use.
     */
    private static NLazy<IServiceKeeperController> serviceKeeperControllerLazy=new NLazy<IServiceKeeperController>(new NFunc0R<IServiceKeeperController>() {
        @Override
        public IServiceKeeperController call() {
            return new ServiceKeeperController(HttpDnsService.getInstance().getContext().getApplicationContext(), "SCOPE_UNIQUE_ID_HTTP_DNS_SDK");
        }
    });

    /**
     * Double-checked locking creates the single instance on the first call.
     */
    public static ResultNotifyService getInstance(){
        if(instance==null){
            synchronized (ResultNotifyService.class){
                if(instance==null){
                    instance=new ResultNotifyService();
                }
            }
        }
        return instance;
    }

    /**
     * The steps run in order inside one try, so an exception from any step is logged and the later
     * steps are skipped. Calling get() here builds the controller if it does not exist yet. The
     * manager fields are not cleared.
     */
    public void destroy(){
        try{
            if(serverResultNotifyManager!=null){
                serverResultNotifyManager.unregister();
            }
            if(domainResultNotifyManager!=null){
                domainResultNotifyManager.unregister();
            }
            if(lockManager!=null){
                lockManager.destroy();
            }
            serviceKeeperControllerLazy.get().destroy();
        }catch (Exception e){
            ErrorLog.LOG.logError("[ResultNotifyService]destroy error : "+e.getMessage());
        }
    }

    public IServiceKeeperController getServiceKeeperController() {
        return serviceKeeperControllerLazy.get();
    }

    public void notifyDomainResult(DomainInfo domainInfo){
        // Drops the call when start() has not run or domainInfo is null.
        if(ObjectExt.allNotNull(domainResultNotifyManager,domainInfo)){
            domainResultNotifyManager.notifyDomainInfo(domainInfo);
        }
    }

    public void notifyServerResult(DNSServer dnsServer){
        if(ObjectExt.allNotNull(serverResultNotifyManager,dnsServer)){
            serverResultNotifyManager.notifyServerAddress(dnsServer);
        }
    }

    public void release(String domain) {
        if(lockManager!=null) {
            lockManager.release(domain);
        }
    }

    /**
     * destroy() runs first so that a repeated start() unregisters the previous services before new
     * ones are created. init() must come before the register calls because each manager registers
     * through this controller.
     */
    public void start(){
        if(ErrorLog.LOG.isDebugEnabled()) {
            ErrorLog.LOG.logInfo("[ResultNotifyService]start");
        }
        destroy();
        serviceKeeperControllerLazy.get().init();
        serverResultNotifyManager=new ServerResultNotifyManager();
        domainResultNotifyManager=new DomainResultNotifyManager();
        lockManager=new LockManager();
        // If one register call fails, the ones after it are skipped, yet all three manager fields
        // stay assigned.
        try{
            serverResultNotifyManager.register();
            domainResultNotifyManager.register();
            lockManager.start();
        }catch (Exception e){
            ErrorLog.LOG.logError("[ResultNotifyService]start error : "+e.getMessage());
        }
    }

    /**
     * Before start() neither callback is invoked, so a caller waiting on one of them gets no
     * signal.
     */
    public void tryDomainRequest(String domain, int timeout, NFunc0 nFuncGetLock, NFunc0 nFuncNoGetLock) {
        if(lockManager!=null){
            lockManager.tryDomainRequest(domain, timeout, nFuncGetLock, nFuncNoGetLock);
        }
    }

    public void tryServerRequest(int timeout, NFunc0 nFuncGetLock, NFunc0 nFuncNoGetLock) {
        if(lockManager!=null){
            lockManager.tryServerRequest(timeout, nFuncGetLock, nFuncNoGetLock);
        }

    }
}
