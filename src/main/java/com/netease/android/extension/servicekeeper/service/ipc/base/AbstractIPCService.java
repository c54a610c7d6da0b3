/*
 * Base for IPC-backed service ticks: a keeper injects the shared client binder after registration,
 * and subclasses call fillRouteSerial before sending a pack so its route carries this client's
 * serial.
 */
package com.netease.android.extension.servicekeeper.service.ipc.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.service.AbstractServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCRoute;

public abstract class AbstractIPCService<ServiceUniqueId extends IIPCServiceUniqueId> extends AbstractServiceTick<ServiceUniqueId> implements IIPCServiceTick<ServiceUniqueId> {
    protected IIPCClientBinder clientBinder;

    public AbstractIPCService(@NonNull ServiceUniqueId uniqueId) {
        super(uniqueId);
    }

    @Override
    public void setClientBinder(IIPCClientBinder clientBinder) {
        this.clientBinder = clientBinder;
    }

    /**
     * Returns false while no binder has been injected, meaning the tick is not yet registered. A
     * null pack passes with true. Otherwise a serial already on the route is kept, and only a
     * missing one is filled from the binder.
     */
    protected boolean fillRouteSerial(@Nullable IPCPack pack) {
        if (clientBinder == null) {
            return false;
        }
        if (pack == null) {
            return true;
        }
        IPCRoute route = pack.getRoute();
        if (route.getSerial() == null) {
            route.setSerial(clientBinder.getSerial());
        }
        return true;
    }
}
