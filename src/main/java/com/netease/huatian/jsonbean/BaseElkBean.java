package com.netease.huatian.jsonbean;

import com.netease.huatian.common.elk.BaseElkStaticBean;

/**
 * An ELK report with one free "extra" text beside the common fields.
 */
public class BaseElkBean extends BaseElkStaticBean {

    public String extra;

    public BaseElkBean setExtra(String extra) {
        this.extra = extra;
        return this;
    }
}
