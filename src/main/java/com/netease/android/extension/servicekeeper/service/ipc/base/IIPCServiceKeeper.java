/*
 * Keeper of IPC ticks that the client binder queries by string id to route each received pack to
 * its target.
 */
package com.netease.android.extension.servicekeeper.service.ipc.base;

import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

public interface IIPCServiceKeeper<ServiceUniqueId extends IIPCServiceUniqueId, ServiceTick extends IIPCServiceTick>
        extends IServiceKeeper<ServiceUniqueId, ServiceTick> {

    /**
     * 查找对应的Tick对象，不存在时返回null
     */
    @Nullable ServiceTick findTick(String uniqueId);

}
