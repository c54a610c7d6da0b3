/*
 * Response log bean that adds a login type, set through a chained setter.
 */
package com.netease.huatian.jsonbean;

public class SSOElkBean extends ResponseElkBean {
    public String loginType;

    public SSOElkBean setLoginType(String type) {
        this.loginType = type;
        return this;
    }
}
