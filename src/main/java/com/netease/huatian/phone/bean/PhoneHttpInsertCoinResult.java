/*
 * JSONBase subclass whose public result fields are all strings, including balance, debt and price.
 */
package com.netease.huatian.phone.bean;

import com.netease.huatian.jsonbean.JSONBase;

/**
 * 赠送华币的结果，返回购买流水id
 */
public class PhoneHttpInsertCoinResult extends JSONBase {

    public String balance;
    public String dealId;
    public String debt;
    public String productName;
    public String productPrice;
    public String reason;
}
