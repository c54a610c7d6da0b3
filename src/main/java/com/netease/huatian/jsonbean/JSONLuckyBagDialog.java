/*
 * Lucky-bag dialog state mapped by Gson from explicitly named keys; reminderStatus uses the three
 * codes listed on that field.
 */
package com.netease.huatian.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JSONLuckyBagDialog implements Serializable {
    @SerializedName("isGetLuckyBag")
    public boolean isGetLuckyBag;

    @SerializedName("lastDays")
    public int lastDays;

    @SerializedName("signInTips")
    public String signInTips;

    /**
     * 0 还可获取一次
     * 1 今日红包已领，明天再来
     * 2 不提示
     */
    @SerializedName("reminderStatus")
    public int reminderStatus;
}
