/*
 * JSONBase subclass with public result fields: balance, debt and price are strings, while
 * totalBalance and dealId are numeric.
 */
package com.netease.huatian.phone.bean;

import com.netease.huatian.jsonbean.JSONBase;

public class GlobalPhoneCallResult extends JSONBase{
    public int totalBalance;
    public String balance;
    public String debt;
    public String productPrice;
    public long dealId;
    public String productName;
}
