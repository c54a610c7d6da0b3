/*
 * Plain Parcelable holder for one bank choice, made of a bank name, an icon name and a pay
 * channel, so it can pass between Android components in an Intent or Bundle. writeToParcel and
 * CREATOR must write and read the three strings in the same order.
 */
package com.netease.vshow.android.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Bank implements Parcelable {
    private String bankName;
    private String iconName;
    private String payChannel;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(iconName);
        dest.writeString(payChannel);
    }

    /**
     * Builds a Bank with the no-arg constructor and fills it through the setters, reading strings
     * in exactly the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Bank> CREATOR = new Parcelable.Creator<Bank>() {
        public Bank createFromParcel(Parcel in) {
            Bank info = new Bank();
            info.setBankName(in.readString());
            info.setIconName(in.readString());
            info.setPayChannel(in.readString());
            return info;
        }

        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    public String toString() {
        return "bank name:" + bankName + ",bank icon:" + iconName + ",bank channel:" + payChannel;
    }
}
