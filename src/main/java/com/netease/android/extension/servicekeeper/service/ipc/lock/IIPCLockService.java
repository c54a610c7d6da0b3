/*
 * Marker interface for the lock service; it adds nothing to IIPCServiceTick.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceTick;

public interface IIPCLockService extends IIPCServiceTick {
}
