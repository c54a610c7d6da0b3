/*
 * A response holding one success flag, which is false unless set.
 */
package com.netease.huatian.jsonbean;

public class JSONDeletePhoneImpressionTag extends JSONBase {
    public boolean success;
}
