/*
 * Parcelable wrapper that carries a nullable Boolean across IPC as a single byte, so null survives
 * the round trip.
 */
package com.netease.android.extension.servicekeeper.service.ipc.parceltype;

import android.os.Parcel;
import android.os.Parcelable;

public class BooleanParcel implements Parcelable {
    private Boolean value;

    protected BooleanParcel(Parcel in) {
        byte flag = in.readByte();
        // Byte 0 decodes to null and 1 to true; any other byte, including the 2 written for false,
        // decodes to false.
        this.value = flag == 0 ? null : flag == 1;
    }

    public static final Creator<BooleanParcel> CREATOR = new Creator<BooleanParcel>() {
        @Override
        public BooleanParcel createFromParcel(Parcel in) {
            return new BooleanParcel(in);
        }

        @Override
        public BooleanParcel[] newArray(int size) {
            return new BooleanParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 0 for null, 1 for true and 2 for false.
        dest.writeByte((byte) (this.value == null ? 0 : (this.value ? 1 : 2)));
    }
}
