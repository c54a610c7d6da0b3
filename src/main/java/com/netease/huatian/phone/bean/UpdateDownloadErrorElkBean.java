/*
 * ELK record for a failed update download, whose error_msg starts as an empty string rather than
 * null.
 */
package com.netease.huatian.phone.bean;

import com.netease.huatian.common.elk.BaseElkStaticBean;

public class UpdateDownloadErrorElkBean extends BaseElkStaticBean {
    public String error_msg="";
}
