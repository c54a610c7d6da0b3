package com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;

/**
 * Told each value an IPC observable service receives, from whichever process sent it.
 */
public interface IPCServiceSubscriber {
    void onReceive(Parcelable data, IPCRoute route);
}
