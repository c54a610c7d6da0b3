/*
 * Publishes Parcelable messages to other processes and delivers packs to local subscribers.
 * sendOrDispatch wraps a payload in an IPCPack and calls sendPack. sendPack fills the route serial
 * and forwards the pack to the IPCServer, keyed by this service's id type and name. When the
 * server is missing or the send throws, the pack is dispatched locally instead. onPackReceived
 * fans a pack out to every registered subscriber, both for those local fallbacks and whenever the
 * tick interface invokes it.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.service.ipc.base.AbstractIPCService;
import com.netease.android.extension.servicekeeper.service.ipc.base.message.IIPCMessageServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.error.SDKIPCServerNotConnectedException;
import com.netease.android.extension.servicekeeper.service.ipc.observable.subscriber.IPCServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.util.ELog;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class IPCObservableService extends AbstractIPCService implements IIPCMessageServiceTick {
    public IPCObservableService(@NonNull IPCObservableServiceUniqueId uniqueId) {
        super(uniqueId);
    }

    /**
     * Iteration over a copy-on-write set works on a snapshot, so adding a subscriber during
     * dispatch does not disturb the loop; a subscriber equal to one already present is not added
     * twice.
     */
    private final Set<IPCServiceSubscriber> subscribers = Collections.synchronizedSet(new CopyOnWriteArraySet<IPCServiceSubscriber>());

    /**
     * dispatchOnFail picks the failure mode. With true, an unconnected server or a throwing send
     * delivers the pack locally and returns false. With false, an unconnected server throws and a
     * throwing send just returns false.
     */
    private boolean sendPack(@NonNull IPCPack ipcPack, boolean dispatchOnFail) throws SDKIPCServerNotConnectedException {
        IIPCClientBinder ipcClientBinder = clientBinder;

        IPCServer ipcServer = null;
        if (ipcClientBinder == null || (ipcServer = ipcClientBinder.getIpcServer()) == null) {
            ELog.warn("[" + getClass().getSimpleName() + "]send fail[" + (dispatchOnFail ? "dispatch" : "ignore") + "]. " +
                    "ipcClientBinder or IPCServer is null(IPC Server not connected).");
            if (!dispatchOnFail) {
                throw new SDKIPCServerNotConnectedException("IPC Server is not connected !");
            } else {
                onPackReceived(ipcPack);
                return false;
            }
        }

        // A failed route fill returns false without local dispatch, even when dispatchOnFail is
        // true.
        boolean succeed = fillRouteSerial(ipcPack);
        if (!succeed) {
            ELog.warn("[" + getClass().getSimpleName() + "]send fail. ipcPack: " + ipcPack);
            return false;
        }

        try {
            // uniqueId is cast because the raw superclass exposes it untyped; the server gets the
            // type's enum name and the id name along with the pack.
            ipcServer.send(((IPCObservableServiceUniqueId) uniqueId).getType().name(),
                    ((IPCObservableServiceUniqueId) uniqueId).getName(), ipcPack);
            return true;
        } catch (Exception e) {
            ELog.error("[" + getClass().getSimpleName() + "]send fail[" + (!dispatchOnFail ? "ignore" : "dispatch") + "]. ipcPack: " + ipcPack, e);
            if (dispatchOnFail) {
                onPackReceived(ipcPack);
            }
            return false;
        }
    }

    @Override
    public void onPackReceived(IPCPack ipcPack) {
        for (IPCServiceSubscriber subscriber : subscribers) {
            subscriber.onReceive(ipcPack.getData(), ipcPack.getRoute());
        }
    }

    public boolean sendOrDispatch(@Nullable Parcelable parcelable) {
        try {
            // Passing true means the not-connected branch dispatches locally instead of throwing,
            // so this catch exists only for the checked signature.
            return sendPack(new IPCPack(parcelable), true);
        } catch (SDKIPCServerNotConnectedException e) {
            // never here, unless unexpected situation
            ELog.error("[IPCObservableService]sendOrDispatch error: ", e);
            return false;
        }
    }

    public boolean addSubscriber(@NonNull IPCServiceSubscriber subscriber) {
        // Returns false when an equal subscriber is already registered; this class offers no way
        // to remove one.
        return subscribers.add(subscriber);
    }
}
