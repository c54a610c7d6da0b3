/*
 * Log bean for a payment event: the pay type is set at construction and the source through the
 * chained setFrom.
 */
package com.netease.huatian.jsonbean;

public class PayElkBean extends ResponseElkBean {

    private String from;
    private String payType;

    public PayElkBean(String payType) {
        this.payType = payType;
    }

    public PayElkBean setFrom(String from) {
        this.from = from;
        return this;
    }
    @Override
    public PayElkBean setErrmsg(String errmsg) {
        super.setErrmsg(errmsg);
        return this;
    }

}
