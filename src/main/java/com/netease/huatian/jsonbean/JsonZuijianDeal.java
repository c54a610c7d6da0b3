/*
 * Deal response holding a deal id, othersId, price, debt, status and totalBalance, all as strings.
 */
package com.netease.huatian.jsonbean;

public class JsonZuijianDeal extends JSONBase {

    public String dealId;
    public String debt;
    public String othersId;
    public String price;
    public String status;
    public String totalBalance;

}
