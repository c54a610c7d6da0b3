package com.netease.huatian.phone.bean;

/**
 * The coin balance after a gift in a call.
 */
public class PhoneBalanceResult implements java.io.Serializable {

    private long totalBalance;

    public long getTotalBalance() {
        return totalBalance;
    }
}
