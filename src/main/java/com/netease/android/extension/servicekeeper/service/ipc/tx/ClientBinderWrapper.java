/*
 * Pairs a client's serial with one of its binders so both travel as one Parcelable, for instance
 * as an argument of the server's attach and detach calls. The serial is written first and the
 * binder second, and the parcel constructor reads them back in that same order.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client's binder with the serial of the client it belongs to, as handed to the server.
 */
public class ClientBinderWrapper implements Parcelable {
    private final SKCSerial serial;
    private final IBinder binder;

    public ClientBinderWrapper(SKCSerial serial, IBinder binder) {
        this.serial = serial;
        this.binder = binder;
    }

    protected ClientBinderWrapper(Parcel in) {
        serial = in.readParcelable(SKCSerial.class.getClassLoader());
        // Unless both ends share a process, the binder read here is a reference to the client's
        // object, not a copy of it.
        binder = in.readStrongBinder();
    }

    public SKCSerial getSerial() {
        return serial;
    }

    public IBinder getBinder() {
        return binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(serial, flags);
        dest.writeStrongBinder(binder);
    }

    public static final Creator<ClientBinderWrapper> CREATOR = new Creator<ClientBinderWrapper>() {
        @Override
        public ClientBinderWrapper createFromParcel(Parcel in) {
            return new ClientBinderWrapper(in);
        }

        @Override
        public ClientBinderWrapper[] newArray(int size) {
            return new ClientBinderWrapper[size];
        }
    };
}
