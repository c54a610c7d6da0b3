package com.netease.huatian.phone.bean;

/**
 * A call report with one free extra text.
 */
public class ElkStaticWithExtraBean extends UnityBasePhoneStaticBean {

    public String extraInfo;

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
