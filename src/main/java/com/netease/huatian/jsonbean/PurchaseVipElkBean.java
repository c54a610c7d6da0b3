/*
 * Purchase log bean that adds a month field to the parent's data.
 */
package com.netease.huatian.jsonbean;

public class PurchaseVipElkBean extends PurchaseElkBean {

    public String month;

    public PurchaseVipElkBean(String from) {
        super(from);
    }
}
