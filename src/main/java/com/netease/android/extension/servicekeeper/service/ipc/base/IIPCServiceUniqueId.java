package com.netease.android.extension.servicekeeper.service.ipc.base;

import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;

/**
 * Names a service whose messages cross processes.
 */
public interface IIPCServiceUniqueId<Keeper> extends IServiceUniqueId<Keeper> {
}
