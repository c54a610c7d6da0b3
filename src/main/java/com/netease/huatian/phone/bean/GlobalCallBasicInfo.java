/*
 * Holds three int prices and counts with getters, setters and a toString for logging.
 */
package com.netease.huatian.phone.bean;

public class GlobalCallBasicInfo {

    public int getFullSiteCallNumber() {
        return fullSiteCallNumber;
    }

    public int getFullSiteCallPrice() {
        return fullSiteCallPrice;
    }

    public int getSelectConditionPrice() {
        return selectConditionPrice;
    }

    public void setFullSiteCallNumber(int fullSiteCallNumber) {
        this.fullSiteCallNumber = fullSiteCallNumber;
    }

    public void setFullSiteCallPrice(int fullSiteCallPrice) {
        this.fullSiteCallPrice = fullSiteCallPrice;
    }

    public void setSelectConditionPrice(int selectConditionPrice) {
        this.selectConditionPrice = selectConditionPrice;
    }

    /**
     * These fields are declared after the accessors that use them, which Java allows, and all
     * three default to zero until set.
     */
    private int selectConditionPrice;
    private int fullSiteCallPrice;
    private int fullSiteCallNumber;

    @Override
    public String toString() {
        // Prints the fields in declaration order; a fresh instance gives
        // GlobalCallBasicInfo{selectConditionPrice=0, fullSiteCallPrice=0, fullSiteCallNumber=0}.
        return "GlobalCallBasicInfo{" +
                "selectConditionPrice=" + selectConditionPrice +
                ", fullSiteCallPrice=" + fullSiteCallPrice +
                ", fullSiteCallNumber=" + fullSiteCallNumber +
                '}';
    }
}
