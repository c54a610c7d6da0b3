/*
 * Statistics record for a phone call shutting down, built either empty or by copying a
 * PhoneShutDownBroadcastBean, including the uuid inherited from UnityBasePhoneStaticBean.
 */
package com.netease.huatian.phone.bean;

public class PhoneShutDownStaticBean extends UnityBasePhoneStaticBean{
    public String msg;
    public String continueNext;
    public String initiative;
    public String canReconnect;
    public String token;
    public int type;
    public boolean isReport = false;

    public PhoneShutDownStaticBean() {}

    public PhoneShutDownStaticBean(PhoneShutDownBroadcastBean bean) {
        this.msg = bean.msg;
        // The broadcast's continueNext, initiative and canReconnect values are kept as their
        // String.valueOf text.
        this.continueNext = String.valueOf(bean.continueNext);
        this.initiative = String.valueOf(bean.initiative);
        this.uuid = bean.uuid;
        this.isReport = bean.isReport;
        this.canReconnect = String.valueOf(bean.canReconnect);
        this.token = bean.token;
        this.type = bean.type;
    }
}
