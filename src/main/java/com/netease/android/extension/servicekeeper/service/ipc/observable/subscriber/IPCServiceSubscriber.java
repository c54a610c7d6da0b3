package com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;

/**
 * Told each value an IPC observable service receives, from whichever process sent it.
 */
public interface IPCServiceSubscriber<T extends Parcelable> {
    void onReceive(T data, IPCRoute route);
}
