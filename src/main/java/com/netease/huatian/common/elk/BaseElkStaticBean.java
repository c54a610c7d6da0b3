package com.netease.huatian.common.elk;

/**
 * The fields every ELK record carries (filled by SimpleElk.fillCommonFields); subclasses add
 * their own public fields. Serialised with Gson under the field names.
 */
public class BaseElkStaticBean {

    public String event;
    public String uid;
    public String time;
    public String deviceid;
    public String device_type;
    public String device_brand;
    public String user_agent;
    public String version;
    public String sys;
    public String network_type;
    public String module;
    /** True when the record is sent again after a failed report. */
    public boolean retry;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}
