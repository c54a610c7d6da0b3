package com.netease.huatian.phone.bean;

/**
 * Report of a push for a call to everyone.
 */
public class GlobalCallPushStaticBean extends UnityBasePhoneStaticBean {

    public String type;
    public String timestamp;

    public void setType(String type) {
        this.type = type;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
