/*
 * Result of buying a service: the price charged, the deal id and the balance left, all as text.
 */
package com.netease.huatian.jsonbean;

public class JSONPurchaseServiceResult extends JSONBase {
    public String productPrice;
    public String dealId;
    public String balance;
}
