/*
 * Parcelable wrapper that sends a nullable Short as one int, with Integer.MAX_VALUE marking null.
 */
package com.netease.android.extension.servicekeeper.service.ipc.parceltype;

import android.os.Parcel;
import android.os.Parcelable;

public class ShortParcel implements Parcelable {
    private Short value;

    protected ShortParcel(Parcel in) {
        int i = in.readInt();
        this.value = i == Integer.MAX_VALUE ? null : (short) i;
    }

    public static final Creator<ShortParcel> CREATOR = new Creator<ShortParcel>() {
        @Override
        public ShortParcel createFromParcel(Parcel in) {
            return new ShortParcel(in);
        }

        @Override
        public ShortParcel[] newArray(int size) {
            return new ShortParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A short widens to an int between -32768 and 32767, so MAX_VALUE never clashes with a
        // real value; for example, -5 is written as -5 and the (short) cast reads it back as -5.
        dest.writeInt(this.value != null ? this.value.shortValue() : Integer.MAX_VALUE);
    }
}
