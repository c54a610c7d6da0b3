/*
 * Carries the result of unlocking a photo: ids, a status code and amounts kept as strings.
 */
package com.netease.huatian.jsonbean;

public class JSONUnlockPhoto extends JSONBase {
    public String photoId;
    public String dealId;
    public int status;
    public String debt;
    public String totalBalance;
    public String price;
}
