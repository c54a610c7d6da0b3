/*
 * Purchase result for speeding up: deal id, debt, price, product name and balance.
 */
package com.netease.huatian.jsonbean;

public class JSONSpeedUpResult extends JSONBase{
    public String dealId;
    public String debt;
    public String productPrice;
    public String productName;
    public String balance;

}
