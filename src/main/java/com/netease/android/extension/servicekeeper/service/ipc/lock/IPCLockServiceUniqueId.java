/*
 * Names a cross-process lock; its kind is always IPC_LOCK_UNIQUE_ID, so two lock ids are equal
 * exactly when their names are equal.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.id.AbstractServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceUniqueId;

/**
 * Names a lock shared by all processes of the app.
 */
public class IPCLockServiceUniqueId extends AbstractServiceUniqueId<Object> implements IIPCServiceUniqueId<Object> {

    public IPCLockServiceUniqueId(@NonNull String name) {
        super(name);
    }

    @Override
    public ServiceUniqueIdType getType() {
        return ServiceUniqueIdType.IPC_LOCK_UNIQUE_ID;
    }
}
