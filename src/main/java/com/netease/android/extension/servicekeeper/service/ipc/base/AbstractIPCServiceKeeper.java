/*
 * Keeper base that ties its lifecycle to a shared IPC client binder. init adds the keeper to the
 * binder so incoming packs can be routed to its ticks, and destroy removes it. register hands the
 * binder to each tick it accepts.
 */
package com.netease.android.extension.servicekeeper.service.ipc.base;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.keeper.AbstractServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;

public abstract class AbstractIPCServiceKeeper<ServiceUniqueId extends IIPCServiceUniqueId, ServiceTick extends IIPCServiceTick> extends AbstractServiceKeeper<ServiceUniqueId, ServiceTick>
        implements IIPCServiceKeeper<ServiceUniqueId, ServiceTick> {

    @NonNull
    protected IIPCClientBinder clientBinder;

    public AbstractIPCServiceKeeper(@NonNull IIPCClientBinder clientBinder) {
        this.clientBinder = clientBinder;
    }

    @Override
    public void init() {
        super.init();
        clientBinder.addKeeper(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        clientBinder.removeKeeper(this);
    }

    @Override
    public ServiceTick register(ServiceTick serviceTick) throws SDKServiceKeeperException {
        // The parent registration runs first, so a tick it rejects with an exception never gets
        // the binder. The tick that was passed in is what gets returned.
        super.register(serviceTick);
        IIPCServiceTick ipcServiceTick = (IIPCServiceTick) serviceTick;
        ipcServiceTick.setClientBinder(clientBinder);
        return (ServiceTick) ipcServiceTick;
    }
}
