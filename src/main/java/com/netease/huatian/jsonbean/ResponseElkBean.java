/*
 * Log bean for a response: an error code that starts at "-1" and an error message, both set
 * through chained setters.
 */
package com.netease.huatian.jsonbean;

public class ResponseElkBean extends BaseElkBean {
    public String err_code = "-1";
    public String err_msg;
    public ResponseElkBean() {
    }

    public static String exceptionMsg(Exception e) {
        return e == null ? "" : e.getMessage();
    }

    public ResponseElkBean setErrmsg(String msg) {
        this.err_msg = msg;
        return this;
    }

    public ResponseElkBean setResponseCode(String code) {
        // A null code falls back to "-1", the same as the initial value.
        this.err_code = code == null ? "-1" : code;
        return this;
    }
}
