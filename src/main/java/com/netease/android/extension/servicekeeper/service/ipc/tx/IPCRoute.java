/*
 * Holds the routing details of a pack, the sender's serial and a Bundle of extras, both optional
 * and both parcelled in that order. The setters let a sender fill them in after the pack's empty
 * route is made.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a pack comes from (the sender's serial) and what goes with it (extras such as a lock's
 * name and time to live).
 */
public class IPCRoute implements Parcelable {
    private SKCSerial serial;
    private Bundle extras;

    public IPCRoute() {
    }

    protected IPCRoute(Parcel in) {
        serial = in.readParcelable(SKCSerial.class.getClassLoader());
        // Read with readBundle to match writeBundle, so a null extras Bundle that was written
        // comes back as null.
        extras = in.readBundle(getClass().getClassLoader());
    }

    public SKCSerial getSerial() {
        return serial;
    }

    public void setSerial(SKCSerial serial) {
        this.serial = serial;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the parcel constructor reads them: serial, then extras.
        dest.writeParcelable(serial, flags);
        dest.writeBundle(extras);
    }

    @Override
    public String toString() {
        return "IPCRoute{serial=" + serial + ", extras=" + extras + "}";
    }

    public static final Creator<IPCRoute> CREATOR = new Creator<IPCRoute>() {
        @Override
        public IPCRoute createFromParcel(Parcel in) {
            return new IPCRoute(in);
        }

        @Override
        public IPCRoute[] newArray(int size) {
            return new IPCRoute[size];
        }
    };
}
