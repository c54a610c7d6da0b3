package com.netease.huatian.jsonbean;

public class CommonHttpElkBean extends ResponseElkBean {
    /**
     * The path of the failed request and its X-Request-Id; the error fields come from
     * ResponseElkBean.
     */
    public String httpUrl;
    public String requestId;

    public CommonHttpElkBean setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
        return this;
    }

    public CommonHttpElkBean setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }
}
