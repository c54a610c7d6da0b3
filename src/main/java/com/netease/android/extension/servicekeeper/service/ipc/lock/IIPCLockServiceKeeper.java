/*
 * Marker interface for the lock service keeper; it adds nothing to IIPCServiceKeeper.
 */
package com.netease.android.extension.servicekeeper.service.ipc.lock;

import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;

public interface IIPCLockServiceKeeper extends IIPCServiceKeeper {
}
