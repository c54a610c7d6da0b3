/*
 * Binder interface in the AIDL pattern. Stub is the service side: it turns incoming transaction
 * codes back into calls of the three methods. Stub.Proxy is the client side: it packs each call
 * into a Parcel and sends it through the remote IBinder. Both sides must agree on DESCRIPTOR, the
 * transaction codes and the order of values in each Parcel. Clients get their object from
 * asInterface.
 */
package com.netease.common.socketcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The watch dog service's binder interface: other processes start or cancel its scheduled work.
 */
public interface IWatchDogService extends IInterface {

    /**
     * The six values travel in exactly this order, and the boolean is sent as an int (1 or 0).
     */
    void basicTypes(int messageId, long version, boolean isConnect, float dialogPopValue, double balance,
                    String chatRecordUrl) throws RemoteException;

    void cancelScheduleTask() throws RemoteException;

    void startScheduleTask() throws RemoteException;

    abstract class Stub extends Binder implements IWatchDogService {
        private static final String DESCRIPTOR = "com.netease.common.socketcore.IWatchDogService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION. If one side changes a code, calls reach the
         * wrong method or fall through to Binder's default handling.
         */
        static final int TRANSACTION_basicTypes = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cancelScheduleTask = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startScheduleTask = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IWatchDogService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the Stub itself is returned and calls run directly, with no
            // parceling. Otherwise a Proxy wraps the binder. A null binder gives null.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWatchDogService) {
                return (IWatchDogService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's request for the interface name.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_basicTypes:
                    // Checks that the token the Proxy wrote first equals DESCRIPTOR, throwing
                    // SecurityException otherwise, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the same order Proxy.basicTypes writes; a nonzero int becomes true.
                    basicTypes(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(),
                            data.readDouble(), data.readString());
                    // Writes the no-error header that Proxy.call checks with readException.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancelScheduleTask:
                    data.enforceInterface(DESCRIPTOR);
                    cancelScheduleTask();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startScheduleTask:
                    data.enforceInterface(DESCRIPTOR);
                    startScheduleTask();
                    reply.writeNoException();
                    return true;
                default:
                    // Any other code goes to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IWatchDogService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends synchronously (flags 0, so the caller waits for the reply), then rethrows any
             * exception the service wrote into the reply. Both parcels are recycled in finally, so
             * the caller must not touch data afterwards.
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

            @Override
            public void basicTypes(int messageId, long version, boolean isConnect, float dialogPopValue,
                                   double balance, String chatRecordUrl) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(messageId);
                data.writeLong(version);
                // An int, because onTransact reads it back with readInt() != 0.
                data.writeInt(isConnect ? 1 : 0);
                data.writeFloat(dialogPopValue);
                data.writeDouble(balance);
                data.writeString(chatRecordUrl);
                call(TRANSACTION_basicTypes, data);
            }

            @Override
            public void cancelScheduleTask() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_cancelScheduleTask, data);
            }

            @Override
            public void startScheduleTask() throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_startScheduleTask, data);
            }
        }
    }
}
