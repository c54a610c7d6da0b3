/*
 * Builds lock names per app and per network type and takes them through an IPC lock service, so a
 * domain lookup or a DNS server fetch goes to whichever caller obtains the lock. The other callers
 * get the miss callback instead. A lock name joins the app package name, a DOMAIN_LOCK or
 * SERVER_LOCK tag, the current network type and, for domains, the host name. release() rebuilds
 * the same domain name to free it. start() must create and register the lock service before any
 * try or release call, and destroy() unregisters it.
 */
package com.netease.httpdns.ipc;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.func.NFuncB;
import com.netease.android.extension.servicekeeper.service.ipc.error.SDKIPCServerNotConnectedException;
import com.netease.android.extension.servicekeeper.service.ipc.lock.IPCLockService;
import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.util.NetworkUtil;
import com.netease.httpdns.util.ErrorLog;
import com.netease.httpdns.util.S;

public class LockManager {

    private IPCLockService lockService;

    /**
     * Despite its name, domain carries the full lock name. When the IPC server is not connected,
     * the catch runs nFuncGetLock, so the caller goes ahead as if it held the lock rather than
     * getting neither callback.
     */
    private void tryLockAutoRelease(int timeout, final NFunc0 nFuncGetLock, final NFunc0 nFuncNoGetLock, String domain) {
        try {
            lockService.tryLock(domain, timeout, new NFuncB() {
                @Override
                public void call(boolean p) {
                    // p is the tryLock result: true runs the acquire callback, false logs a
                    // warning and runs the miss callback.
                    if(p){
                        nFuncGetLock.call();
                    }else{
                        if(ErrorLog.LOG.isDebugEnabled()){
                            ErrorLog.LOG.logWarning("[LockManager]tryLockAutoRelease, lock missed");
                        }
                        nFuncNoGetLock.call();
                    }
                }
            });
        } catch (SDKIPCServerNotConnectedException e){
            if(ErrorLog.LOG.isDebugEnabled()) {
                ErrorLog.LOG.logInfo("[LockManager]release error : "+e.getMessage());
            }
            nFuncGetLock.call();
        }
    }

    public void destroy() throws Exception {
        if(lockService!=null){
            ResultNotifyService.getInstance().getServiceKeeperController().unregisterTick(lockService);
        }
    }

    public void release(String hostname) {
        String networkType= NetworkUtil.getNetworkType();
        // Must match the name built in tryDomainRequest. The network type is read again here, so a
        // lock is only matched if the type is unchanged since it was taken. Example: package
        // com.example.app, type wifi and host a.com give com.example.app.DOMAIN_LOCK.wifi-a.com.
        final String currentNetworkTypeDomainLockName=HttpDnsService.getInstance().getContext().getPackageName()+".DOMAIN_LOCK."+networkType+"-"+hostname;
        // Before start() there is no lock service, and the call does nothing.
        if(lockService!=null) {
            lockService.releaseAndNotify(currentNetworkTypeDomainLockName, new NFunc0() {
                @Override
                public void call() {
                    if(ErrorLog.LOG.isDebugEnabled()) {
                        ErrorLog.LOG.logWarning("[LockManager]release, lock : " + currentNetworkTypeDomainLockName);
                    }
                }
            });
        }
    }

    public void start() throws Exception {
        lockService=new IPCLockService(S.Service.SUID_IPC_LOCK_HTTP_DNS);
        ResultNotifyService.getInstance().getServiceKeeperController().register(lockService);
    }

    public void tryDomainRequest(String domain, int timeout, NFunc0 nFuncGetLock, NFunc0 nFuncNoGetLock) {
        String networkType=NetworkUtil.getNetworkType();
        tryLockAutoRelease(timeout, nFuncGetLock, nFuncNoGetLock, HttpDnsService.getInstance().getContext().getPackageName()+".DOMAIN_LOCK."+networkType+"-"+domain);
    }

    public void tryServerRequest(int timeout, NFunc0 nFuncGetLock, NFunc0 nFuncNoGetLock) {
        String networkType=NetworkUtil.getNetworkType();
        // The server lock has no host part, so there is one server-fetch lock name per app and
        // network type.
        tryLockAutoRelease(timeout, nFuncGetLock, nFuncNoGetLock, HttpDnsService.getInstance().getContext().getPackageName()+".SERVER_LOCK."+networkType);
    }
}
