/*
 * Serializable Gson bean for a renewal status: free trial days, platform name and numeric type,
 * and a boolean status.
 */
package com.netease.huatian.module.trade.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RenewStatusBean implements Serializable{

    @SerializedName("freeTriedDay")
    public int freeTriedDay;

    @SerializedName("platform")
    public String platform;

    @SerializedName("platformType")
    public int platformType;

    @SerializedName("status")
    public boolean status;
}
