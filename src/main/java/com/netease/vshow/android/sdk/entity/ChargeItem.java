/*
 * Parcelable charge option made of three string fields, plus two static helpers that add and
 * remove thousands separators in amount strings. The helpers work on any string and do not touch a
 * ChargeItem instance.
 */
package com.netease.vshow.android.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeItem implements Parcelable {
    public String bobi;
    public String rmb;
    public String cashId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order bobi, rmb, cashId must match the reads in createFromParcel.
        dest.writeString(bobi);
        dest.writeString(rmb);
        dest.writeString(cashId);
    }

    public static final Parcelable.Creator<ChargeItem> CREATOR = new Parcelable.Creator<ChargeItem>() {
        public ChargeItem createFromParcel(Parcel in) {
            ChargeItem info = new ChargeItem();
            info.bobi = in.readString();
            info.rmb = in.readString();
            info.cashId = in.readString();
            return info;
        }

        public ChargeItem[] newArray(int size) {
            return new ChargeItem[size];
        }
    };

    /**
     * 格式化金额，整数部分每三位数加一个逗号
     */
    public static String addComma(String money) {
        // money must not be null, because startsWith would throw a NullPointerException;
        // deleteComma, unlike this method, passes null through.
        boolean isNegative = false;
        String appendix = null;

        if (money.startsWith("-")) {
            isNegative = true;
            money = money.substring(1);
        }

        // Everything from the first '.' on, such as ".89", is kept aside so that only integer
        // digits get commas.
        if (money.indexOf('.') != -1) {
            appendix = money.substring(money.indexOf('.'));
            money = money.substring(0, money.indexOf('.'));
        }

        // Reversing lets the loop count groups from the last digit. Example "1234567": reversed
        // "7654321", comma at 3 gives "765,4321", at 7 gives "765,432,1", and reversing again
        // gives "1,234,567". For "123" the loop never runs, so no comma is added.
        StringBuilder sb = new StringBuilder(money);
        sb.reverse();
        /*
         * Insert a comma after every three digits; step 4 skips the comma just inserted.
         */
        for (int i = 3; i < sb.length(); i += 4) {
            sb.insert(i, ',');
        }
        sb.reverse();

        if (isNegative) {
            // The sign was removed first so that it can't end up inside a digit group; "-1234.5"
            // becomes "-1,234.5".
            sb.insert(0, '-');
        }

        if (appendix != null) {
            sb.append(appendix);
        }

        return sb.toString();
    }

    /**
     * 删除逗号
     */
    public static String deleteComma(String money) {
        if (money != null) {
            money = money.replace(",", "");
        }

        return money;
    }
}
