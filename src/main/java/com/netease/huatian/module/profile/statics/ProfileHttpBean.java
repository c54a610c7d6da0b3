/*
 * Adds one long value, detTime, to the ELK statistics base bean, read and written through a plain
 * getter and setter.
 */
package com.netease.huatian.module.profile.statics;

import com.netease.huatian.common.elk.BaseElkStaticBean;

public class ProfileHttpBean extends BaseElkStaticBean {

    private long detTime;

    public long getDetTime() {
        return detTime;
    }

    public void setDetTime(long detTime) {
        this.detTime = detTime;
    }
}
