/*
 * Identifier for an observable IPC service whose type is fixed to
 * IPC_OBSERVABLE_SERVICE_UNIQUE_ID. That type's name and the id's name are what
 * IPCObservableService passes to the server on every send. No member uses the type parameter T.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.id.AbstractServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceUniqueId;

public class IPCObservableServiceUniqueId<T> extends AbstractServiceUniqueId<Object> implements IIPCServiceUniqueId<Object> {
    @Override
    public ServiceUniqueIdType getType() {
        return ServiceUniqueIdType.IPC_OBSERVABLE_SERVICE_UNIQUE_ID;
    }

    public IPCObservableServiceUniqueId(@NonNull String serviceUniqueId) {
        super(serviceUniqueId);
    }

    public IPCObservableServiceUniqueId() {
    }
}
