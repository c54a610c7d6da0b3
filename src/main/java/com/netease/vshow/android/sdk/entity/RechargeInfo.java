/*
 * Holds one recharge in progress as static fields, so every caller in the process shares and
 * overwrites the same amount, cash id, coin amount, pay channel, order id and option list. Nothing
 * resets these fields, so values from an earlier recharge stay until they are replaced.
 */
package com.netease.vshow.android.sdk.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeInfo {
    private static int  money;
    private static String cashId, boCoin, payChannel, orderId;
    /**
     * Starts as an empty list. setList replaces the reference instead of copying the list, so
     * later changes to the list passed in also show up here.
     */
    private static List<HashMap> list = new ArrayList<HashMap>();
    public static List<HashMap> getList() {
        return list;
    }
    public static void setList(List<HashMap> list) {
        RechargeInfo.list = list;
    }


    public static String getCashId() {
        return cashId;
    }
    public static void setCashId(String cashId) {
        RechargeInfo.cashId = cashId;
    }
    public static int getMoney() {
        return money;
    }
    public static void setMoney(int money) {
        RechargeInfo.money = money;
    }
    public static String getOrderId() {
        return orderId;
    }
    public static void setOrderId(String orderId) {
        RechargeInfo.orderId = orderId;
    }
    public static String getPayChannel() {
        return payChannel;
    }
    public static void setPayChannel(String payChannel) {
        RechargeInfo.payChannel = payChannel;
    }
    public static String getBoCoin() {
        return boCoin;
    }
    public static void setBoCoin(String boCoin) {
        RechargeInfo.boCoin = boCoin;
    }
    
    
}
