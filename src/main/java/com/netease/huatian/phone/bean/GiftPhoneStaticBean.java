package com.netease.huatian.phone.bean;

/**
 * Report of a gift given in a call.
 */
public class GiftPhoneStaticBean extends UnityBasePhoneStaticBean {

    public String giftId;
    public String toUid;

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }
}
