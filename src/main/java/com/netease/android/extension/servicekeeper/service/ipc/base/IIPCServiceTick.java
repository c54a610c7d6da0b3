/*
 * IPC-capable service tick that accepts the client binder its keeper injects at registration,
 * which then supplies the serial for outgoing packs.
 */
package com.netease.android.extension.servicekeeper.service.ipc.base;

import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;

public interface IIPCServiceTick<ServiceUniqueId extends IServiceUniqueId> extends IServiceTick<ServiceUniqueId> {

    void setClientBinder(IIPCClientBinder clientBinder);

}
