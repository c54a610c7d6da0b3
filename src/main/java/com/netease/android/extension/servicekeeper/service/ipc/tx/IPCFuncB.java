/*
 * Defines a binder callback that carries one boolean result across processes, as the server's
 * tryLock and release take. The Proxy writes the interface token and the boolean as an int, then
 * sends them one way. The Stub checks the token, reads the int and calls call with it.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A callback passed across processes, told a boolean result.
 */
public interface IPCFuncB extends IInterface {
    void call(boolean result) throws RemoteException;

    abstract class Stub extends Binder implements IPCFuncB {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFuncB";
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCFuncB asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPCFuncB ? (IPCFuncB) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_call) {
                data.enforceInterface(DESCRIPTOR);
                // Any nonzero int reads as true, matching the Proxy writing 1 for true and 0 for
                // false.
                call(data.readInt() != 0);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPCFuncB {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void call(boolean result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result ? 1 : 0);
                    // Sent one way, so a failure inside the receiving call is not reported back to
                    // this caller.
                    remote.transact(TRANSACTION_call, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
