/*
 * Response with a zmCredit value and its isCheckZmcredit verification flag.
 */
package com.netease.huatian.jsonbean;

public class JSONZhiMa extends JSONBase {
    public long zmCredit;
    public boolean isCheckZmcredit;
}
