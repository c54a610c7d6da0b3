package com.netease.huatian.jsonbean;

/**
 * Report of the notification switch state on the conversation list: "0" off, "1" on, "2" the
 * user went to the settings, "3" switched back on.
 */
public class NotifyElkBean extends BaseElkBean {

    public String code;

    public void setCode(String code) {
        this.code = code;
    }
}
