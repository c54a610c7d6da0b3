package com.netease.android.extension.servicekeeper.service.ipc.observable;

import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * An IPC observable service whose subscribers get values of type T.
 */
public class IPCDefaultObservableService<T extends Parcelable> extends IPCObservableService {

    public IPCDefaultObservableService(@NonNull IPCObservableServiceUniqueId uniqueId) {
        super(uniqueId);
    }
}
