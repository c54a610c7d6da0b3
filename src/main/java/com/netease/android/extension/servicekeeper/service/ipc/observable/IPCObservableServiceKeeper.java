/*
 * Keeper for IPCObservableService instances bound to one IIPCClientBinder. This class declares
 * only a constructor: it fixes the generic types to the observable id and service and hands the
 * binder to AbstractIPCServiceKeeper.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.service.ipc.base.AbstractIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;

public class IPCObservableServiceKeeper extends AbstractIPCServiceKeeper<IPCObservableServiceUniqueId, IPCObservableService>
        implements IIPCServiceKeeper<IPCObservableServiceUniqueId, IPCObservableService> {

    public IPCObservableServiceKeeper(@NonNull IIPCClientBinder ipcClientBinder) {
        super(ipcClientBinder);
    }
}
