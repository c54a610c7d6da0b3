/*
 * Parcelable wrapper that sends a nullable Character as one int, with Integer.MAX_VALUE marking
 * null. That marker cannot clash with a real char, whose values run from 0 to 65535.
 */
package com.netease.android.extension.servicekeeper.service.ipc.parceltype;

import android.os.Parcel;
import android.os.Parcelable;

public class CharacterParcel implements Parcelable {
    private Character value;

    protected CharacterParcel(Parcel in) {
        int i = in.readInt();
        // For example, 65 reads back as 'A', while MAX_VALUE reads back as null.
        this.value = i == Integer.MAX_VALUE ? null : (char) i;
    }

    public static final Creator<CharacterParcel> CREATOR = new Creator<CharacterParcel>() {
        @Override
        public CharacterParcel createFromParcel(Parcel in) {
            return new CharacterParcel(in);
        }

        @Override
        public CharacterParcel[] newArray(int size) {
            return new CharacterParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value != null ? this.value.charValue() : Integer.MAX_VALUE);
    }
}
