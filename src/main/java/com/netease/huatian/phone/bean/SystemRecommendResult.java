package com.netease.huatian.phone.bean;

/**
 * The answer to calling a recommended person: matched, or the message why not.
 */
public class SystemRecommendResult implements java.io.Serializable {

    private boolean matched;
    private String msg;

    public boolean isMatched() {
        return matched;
    }

    public String getMsg() {
        return msg;
    }
}
