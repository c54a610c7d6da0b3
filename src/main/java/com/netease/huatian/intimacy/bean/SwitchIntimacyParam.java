/*
 * Extends the check payload with an isShowAffinitySkin value fixed at construction. userId and
 * relationUserId are inherited and must be assigned afterwards.
 */
package com.netease.huatian.intimacy.bean;

public class SwitchIntimacyParam extends CheckIntimacyParam {

    public final int isShowAffinitySkin;

    public SwitchIntimacyParam(int isShowAffinitySkin) {
        this.isShowAffinitySkin = isShowAffinitySkin;
    }

    /**
     * Replaces the parent's output so the flag appears ahead of the ids.
     */
    @Override
    public String toString() {
        return "SwitchIntimacyParam{" +
                "isShowAffinitySkin=" + isShowAffinitySkin +
                ", userId='" + userId + '\'' +
                ", relationUserId='" + relationUserId + '\'' +
                '}';
    }
}
