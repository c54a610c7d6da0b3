/*
 * Defines the binder interface a server uses to push packs into a client process, with a Stub the
 * client extends and a Proxy the server calls through. The Proxy writes the interface token, the
 * unique id and the pack behind a presence flag, then sends them one way. The Stub checks the
 * token, reads the same fields in the same order and calls onReceive, so both orders must stay in
 * step.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A client process as the server sees it: receives the packs sent to a service.
 */
public interface IPCClient extends IInterface {
    void onReceive(String uniqueId, IPCPack p) throws RemoteException;

    abstract class Stub extends Binder implements IPCClient {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IPCClient";
        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCClient asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // When the binder lives in this process its own object is returned and calls skip
            // parceling; otherwise calls go through a Proxy.
            return local instanceof IPCClient ? (IPCClient) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onReceive) {
                data.enforceInterface(DESCRIPTOR);
                String uniqueId = data.readString();
                // An int of 0 stands for a null pack; any other value means the pack's fields
                // follow.
                IPCPack pack = data.readInt() != 0 ? IPCPack.CREATOR.createFromParcel(data) : null;
                onReceive(uniqueId, pack);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPCClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReceive(String uniqueId, IPCPack p) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uniqueId);
                    if (p != null) {
                        data.writeInt(1);
                        p.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One way: the call returns without waiting for onReceive, so no reply or
                    // exception comes back.
                    remote.transact(TRANSACTION_onReceive, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
