package com.netease.huatian.phone.bean;

/**
 * The answer to calling a particular person: bcode 1 with a message to show.
 */
public class SpecificMatchResultBean implements java.io.Serializable {

    private int bcode;
    private String msg;

    public int getBcode() {
        return bcode;
    }

    public String getMsg() {
        return msg;
    }
}
