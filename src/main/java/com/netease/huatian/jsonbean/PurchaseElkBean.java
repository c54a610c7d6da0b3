/*
 * Purchase log bean that records the source and a vip flag. isVip is fixed at construction: true
 * only if VipUtils reports type 8.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.utils.VipUtils;

public class PurchaseElkBean extends BaseElkBean{
    public String from;
    public boolean isVip;
    public PurchaseElkBean(String from) {
        this.from = from;
        isVip = 8 == VipUtils.getVipType();
    }
}
