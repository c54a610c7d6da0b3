/*
 * Defines a binder callback with one no-argument method, onCallback, that one process hands to
 * another to be told a call is done. The Stub is extended on the side that waits and the Proxy is
 * used by the side that signals. The Proxy sends only the interface token, one way, and the Stub
 * checks the token before calling onCallback.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A callback passed across processes, told when the call is done.
 */
public interface IPCFunc extends IInterface {
    void onCallback() throws RemoteException;

    abstract class Stub extends Binder implements IPCFunc {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFunc";
        static final int TRANSACTION_onCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCFunc asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from this process yields its own object, so onCallback runs directly; a
            // remote binder gets a Proxy.
            return local instanceof IPCFunc ? (IPCFunc) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onCallback) {
                data.enforceInterface(DESCRIPTOR);
                onCallback();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPCFunc {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY makes the caller return at once, and reply is null because
                    // nothing comes back.
                    remote.transact(TRANSACTION_onCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
