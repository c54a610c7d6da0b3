/*
 * Client side of the IPC link: exposes this client's serial and the server proxy, which is null
 * while unbound, and keeps the keepers whose ticks receive incoming packs; start and stop come
 * from SKLifecycle.
 */
package com.netease.android.extension.servicekeeper.service.ipc.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.SKLifecycle;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;

public interface IIPCClientBinder extends SKLifecycle {

    @NonNull SKCSerial getSerial();

    @Nullable IPCServer getIpcServer();

    void removeKeeper(IIPCServiceKeeper ipcServiceKeeper);

    void addKeeper(IIPCServiceKeeper ipcServiceKeeper);
}
