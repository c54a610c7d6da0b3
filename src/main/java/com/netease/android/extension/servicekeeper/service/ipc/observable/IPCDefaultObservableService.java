package com.netease.android.extension.servicekeeper.service.ipc.observable;

import androidx.annotation.NonNull;

/**
 * An IPC observable service for any subscriber.
 */
public class IPCDefaultObservableService extends IPCObservableService {

    public IPCDefaultObservableService(@NonNull IPCObservableServiceUniqueId uniqueId) {
        super(uniqueId);
    }
}
