/*
 * Defines the server's binder interface with its Stub and Proxy: clients attach and detach with a
 * serial, a binder and a done callback, send a pack by type and unique id, and ask for or give
 * back a lock with a boolean-result callback. Each Proxy method starts a parcel with the interface
 * token, writes its arguments and makes a two-way transact whose reply carries only an exception
 * status. The Stub checks the token, reads the arguments in the same order, calls the
 * implementation and writes no-exception. Results reach the caller only through the callbacks.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The server process's interface: clients attach and detach, send packs to a service in every
 * attached process, and take and release locks shared by all processes.
 */
public interface IPCServer extends IInterface {
    void attach(SKCSerial serial, ClientBinderWrapper binder, IPCFunc callback) throws RemoteException;

    void detach(SKCSerial serial, ClientBinderWrapper binder, IPCFunc callback) throws RemoteException;

    void send(String type, String uniqueId, IPCPack pack) throws RemoteException;

    void tryLock(IPCPack pack, IPCFuncB callback) throws RemoteException;

    void release(IPCPack pack, IPCFuncB callback) throws RemoteException;

    abstract class Stub extends Binder implements IPCServer {
        private static final String DESCRIPTOR = "com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION; Proxy and Stub must agree on each, so
         * reordering them on one side alone sends calls to the wrong method.
         */
        static final int TRANSACTION_attach = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_detach = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_tryLock = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPCServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the server's own process the local object is returned and calls run without
            // parceling.
            return local instanceof IPCServer ? (IPCServer) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Mirrors the Proxy's write helper: an int flag, 0 for null, otherwise the object's fields
         * read by its creator.
         */
        private static <T extends Parcelable> T read(Parcel data, Parcelable.Creator<T> creator) {
            return data.readInt() != 0 ? creator.createFromParcel(data) : null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Attach and detach share one argument layout, so one block reads serial, wrapper
                // and callback and then dispatches on the code.
                case TRANSACTION_attach:
                case TRANSACTION_detach: {
                    data.enforceInterface(DESCRIPTOR);
                    SKCSerial serial = read(data, SKCSerial.CREATOR);
                    ClientBinderWrapper wrapper = read(data, ClientBinderWrapper.CREATOR);
                    // A null binder gives a null callback through asInterface.
                    IPCFunc callback = IPCFunc.Stub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_attach) {
                        attach(serial, wrapper, callback);
                    } else {
                        detach(serial, wrapper, callback);
                    }
                    // The Proxy reads an exception status from the reply before returning, so each
                    // handled code writes one here.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_send: {
                    data.enforceInterface(DESCRIPTOR);
                    String type = data.readString();
                    String uniqueId = data.readString();
                    // The pack arrives as null when the Proxy wrote the 0 flag.
                    send(type, uniqueId, read(data, IPCPack.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_tryLock:
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    IPCPack pack = read(data, IPCPack.CREATOR);
                    IPCFuncB callback = IPCFuncB.Stub.asInterface(data.readStrongBinder());
                    if (code == TRANSACTION_tryLock) {
                        tryLock(pack, callback);
                    } else {
                        release(pack, callback);
                    }
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder, which also answers the framework's own codes
                    // such as the interface query.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPCServer {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Writes 1 and then the object's fields, or just 0 for null, which the Stub's read
             * helper turns back into null.
             */
            private static void write(Parcel data, Parcelable p) {
                if (p != null) {
                    data.writeInt(1);
                    p.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /**
             * Takes ownership of data: it recycles both parcels even when transact throws, so
             * callers must not touch data afterwards. Flags 0 makes the call wait for the server,
             * and readException rethrows an exception the server reported.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void attach(SKCSerial serial, ClientBinderWrapper binder, IPCFunc callback) throws RemoteException {
                Parcel data = start();
                write(data, serial);
                write(data, binder);
                // A null callback is sent as a null binder.
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_attach, data);
            }

            @Override
            public void detach(SKCSerial serial, ClientBinderWrapper binder, IPCFunc callback) throws RemoteException {
                Parcel data = start();
                write(data, serial);
                write(data, binder);
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_detach, data);
            }

            @Override
            public void send(String type, String uniqueId, IPCPack pack) throws RemoteException {
                Parcel data = start();
                data.writeString(type);
                data.writeString(uniqueId);
                // Type and uniqueId go first as plain strings; the pack follows behind its
                // presence flag.
                write(data, pack);
                call(TRANSACTION_send, data);
            }

            @Override
            public void tryLock(IPCPack pack, IPCFuncB callback) throws RemoteException {
                Parcel data = start();
                write(data, pack);
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_tryLock, data);
            }

            @Override
            public void release(IPCPack pack, IPCFuncB callback) throws RemoteException {
                Parcel data = start();
                write(data, pack);
                data.writeStrongBinder(callback == null ? null : callback.asBinder());
                call(TRANSACTION_release, data);
            }
        }
    }
}
