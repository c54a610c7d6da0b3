/*
 * Base pay result that adds a single shouldPay flag; JSONOtherPay builds on it.
 */
package com.netease.huatian.jsonbean;

public class JSONPay extends JSONBase {
    public boolean shouldPay;
}
