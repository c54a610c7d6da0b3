/*
 * Keeper for IPCLockService instances bound to one IIPCClientBinder. This class adds no members:
 * it only fixes the generic types to the lock id and service and passes the binder to
 * AbstractIPCServiceKeeper.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.service.ipc.base.AbstractIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;

public class IPCLockServiceKeeper extends AbstractIPCServiceKeeper<IPCLockServiceUniqueId, IPCLockService> implements IIPCServiceKeeper<IPCLockServiceUniqueId, IPCLockService> {
    public IPCLockServiceKeeper(@NonNull IIPCClientBinder ipcClientBinder) {
        super(ipcClientBinder);
    }
}
