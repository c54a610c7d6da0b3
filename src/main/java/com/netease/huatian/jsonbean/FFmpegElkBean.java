/*
 * Holds a fixed duration string and an optional error message; setErrmsg returns this, so calls
 * can chain.
 */
package com.netease.huatian.jsonbean;

public class FFmpegElkBean extends BaseElkBean{
    public final String duration;
    public String err_msg;

    public FFmpegElkBean(String duration) {
        this.duration = duration;
    }

    public FFmpegElkBean setErrmsg(String errmsg){
        err_msg = errmsg;
        return this;
    }
}
