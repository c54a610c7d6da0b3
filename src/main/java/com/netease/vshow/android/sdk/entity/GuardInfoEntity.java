/*
 * Serializable bean holding an item id and two int prices, one monthly and one yearly, set and
 * read through plain accessors with no checks.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class GuardInfoEntity implements Serializable {
    private static final long serialVersionUID = 1;

    private int itemId;
    /**
     * Prices are whole ints, so any fractional amount must already be scaled or rounded before it
     * is set.
     */
    private int guardPriceMonth;
    private int guardPriceYear;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getGuardPriceMonth() {
        return guardPriceMonth;
    }

    public void setGuardPriceMonth(int guardPriceMonth) {
        this.guardPriceMonth = guardPriceMonth;
    }

    public int getGuardPriceYear() {
        return guardPriceYear;
    }

    public void setGuardPriceYear(int guardPriceYear) {
        this.guardPriceYear = guardPriceYear;
    }
}
