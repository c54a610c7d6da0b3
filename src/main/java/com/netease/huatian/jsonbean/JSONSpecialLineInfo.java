/*
 * Socket response for the special-line setting: region, age range, price, on state, deal id, close
 * message and balance.
 */
package com.netease.huatian.jsonbean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * Description: 特领线socket返回对象
 */
public class JSONSpecialLineInfo extends SocketBase{
    public String province;
    public String city;
    public String ageMin;
    public String ageMax;
    public int price;
    /**
     * Defaults to true, so the line counts as on unless the data sets it to false.
     */
    public boolean on = true;
    public long dealId;
    public String closeMsg;
    public int totalBalance;
}
