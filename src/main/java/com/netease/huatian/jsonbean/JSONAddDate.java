/*
 * Holds a date entry's time type, description, address, dating type, pay type and id.
 */
package com.netease.huatian.jsonbean;

public class JSONAddDate extends JSONBase {
    public String timeType;

    public String desc;

    public String address;

    public String datingType;

    public String payType;

    public String id;
}
