/*
 * Callback contract for reporting lifecycle events of the IPC connection, from connect and error
 * through binder death and detach.
 */
package com.netease.android.extension.servicekeeper.service.ipc.listener;

public interface OnIPCConnectListener {
    void onConnected();

    void onConnectError();

    void onDisconnected();

    void onBinderDied();

    void onServiceConnected();

    void onDetached();
}
