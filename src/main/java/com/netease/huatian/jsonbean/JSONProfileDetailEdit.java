/*
 * Holds a profilePercent int and an isCompleteGreet flag.
 */
package com.netease.huatian.jsonbean;

public class JSONProfileDetailEdit extends JSONBase {

    public int     profilePercent;
    public boolean isCompleteGreet;
}
