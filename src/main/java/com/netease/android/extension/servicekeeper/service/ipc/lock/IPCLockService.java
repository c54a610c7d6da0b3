/*
 * Sends lock requests to another process over IPC. Both release and tryLock wrap the caller's
 * service id in a StringParcel inside an IPCPack and let fillRouteSerial fill its route. They then
 * attach a Bundle of extras naming this service's unique id, plus the timeout for tryLock, and
 * hand the pack to the IPCServer taken from the inherited clientBinder. The server's answer comes
 * back later through an IPCFuncB.Stub, which forwards the boolean to the caller's NFuncB.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.netease.android.extension.func.NFunc0;
import com.netease.android.extension.func.NFuncB;
import com.netease.android.extension.servicekeeper.service.ipc.base.AbstractIPCService;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.error.SDKIPCServerNotConnectedException;
import com.netease.android.extension.servicekeeper.service.ipc.parceltype.StringParcel;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFuncB;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.util.ELog;

public class IPCLockService extends AbstractIPCService<IPCLockServiceUniqueId> implements IIPCServiceTick<IPCLockServiceUniqueId> {

    public IPCLockService(@NonNull IPCLockServiceUniqueId uniqueId) {
        super(uniqueId);
    }

    /**
     * 释放锁
     */
    public void releaseAndNotify(final String serviceUniqueId, final NFunc0 callback) {
        // The caller's callback runs only when the server reports success; a false result,
        // including not connected or a failed route fill, is dropped without notice.
        release(serviceUniqueId, new NFuncB() {
            @Override
            public void call(boolean result) {
                if (result) {
                    callback.call();
                }
            }
        });
    }

    public void release(String serviceUniqueId, final NFuncB callback) {
        final IPCPack reqIpcPack = new IPCPack(new StringParcel(serviceUniqueId));

        // The binder is read once into a local, so the null check and the later getIpcServer call
        // act on the same object.
        IIPCClientBinder ipcClientBinder = clientBinder;

        IPCServer ipcServer = null;
        // When not connected, release reports false through the callback instead of throwing,
        // unlike tryLock.
        if (ipcClientBinder == null || (ipcServer = ipcClientBinder.getIpcServer()) == null) {
            callback.call(false);
            return;
        }

        // If the route serial cannot be filled, the pack is never sent and the caller gets false.
        boolean succeed = fillRouteSerial(reqIpcPack);
        if (!succeed) {
            ELog.warn("[" + IPCLockService.class.getSimpleName() + "]release fail. ipcPack: " + reqIpcPack);
            callback.call(false);
            return;
        }
        IPCRoute route = reqIpcPack.getRoute();
        Bundle bundle = new Bundle();
        // The server receives two ids: this service's own name in the route extras and the target
        // serviceUniqueId in the pack payload.
        bundle.putString("LOCK__SERVICE_UNIQUE_ID", uniqueId.getName());
        route.setExtras(bundle);

        try {
            // The stub's call runs when the server answers and passes the result on unchanged.
            ipcServer.release(reqIpcPack, new IPCFuncB.Stub() {
                @Override
                public void call(boolean result) throws RemoteException {
                    callback.call(result);
                }
            });
        } catch (Throwable e) {
            // Any Throwable from the remote call, such as a RemoteException, is logged and
            // reported as false.
            ELog.error("[" + IPCLockService.class.getSimpleName() + "]release fail. ipcPack: " + reqIpcPack, e);
            callback.call(false);
        }
    }

    /**
     * ipc尝试获取锁
     */
    public void tryLock(String serviceUniqueId, int timeOut, final NFuncB callback) throws SDKIPCServerNotConnectedException {
        IIPCClientBinder ipcClientBinder = clientBinder;

        IPCServer ipcServer = null;
        // Unlike release, a missing binder or server raises an exception here instead of calling
        // back, so the lock was never attempted.
        if (ipcClientBinder == null || (ipcServer = ipcClientBinder.getIpcServer()) == null) {
            throw new SDKIPCServerNotConnectedException("IPC Server not connected !");
        }

        IPCPack ipcPack = new IPCPack(new StringParcel(serviceUniqueId));
        // A failed route fill, by contrast, is reported as false through the callback instead of
        // as an exception.
        boolean succeed = fillRouteSerial(ipcPack);
        if (!succeed) {
            ELog.warn("[" + IPCLockService.class.getSimpleName() + "]tryLock fail. ipcPack: " + ipcPack);
            callback.call(false);
            return;
        }
        IPCRoute route = ipcPack.getRoute();
        Bundle bundle = new Bundle();
        // timeOut is sent as LOCK__TTL in the route extras without any unit or range check here.
        bundle.putInt("LOCK__TTL", timeOut);
        bundle.putString("LOCK__SERVICE_UNIQUE_ID", uniqueId.getName());
        route.setExtras(bundle);

        try {
            ipcServer.tryLock(ipcPack, new IPCFuncB.Stub() {
                @Override
                public void call(boolean result) throws RemoteException {
                    callback.call(result);
                }
            });
        } catch (Throwable e) {
            ELog.error("[" + IPCLockService.class.getSimpleName() + "]tryLock fail. ipcPack: " + ipcPack, e);
            callback.call(true);
        }
    }
}
