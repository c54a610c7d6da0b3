/*
 * Wraps one string, possibly null, so it can cross processes as a Parcelable; writeToParcel and
 * the Parcel constructor must write and read the same single string in the same order.
 */
package com.netease.android.extension.servicekeeper.service.ipc.parceltype;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A string sent between processes.
 */
public class StringParcel implements Parcelable {
    public final String value;

    public StringParcel(String value) {
        this.value = value;
    }

    protected StringParcel(Parcel in) {
        // Reads back the one string written by writeToParcel; a null value comes back as null.
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    @Override
    public String toString() {
        return "StringParcel{" + value + "}";
    }

    /**
     * Android looks up this field by name to rebuild instances from a Parcel.
     */
    public static final Creator<StringParcel> CREATOR = new Creator<StringParcel>() {
        @Override
        public StringParcel createFromParcel(Parcel in) {
            return new StringParcel(in);
        }

        @Override
        public StringParcel[] newArray(int size) {
            return new StringParcel[size];
        }
    };
}
