/*
 * Response bean adding a single url to the JSONBase fields; ZmVerifyFragment reads the url field
 * directly and routes to it.
 */
package com.netease.huatian.module.profile.credit;

import com.netease.huatian.jsonbean.JSONBase;

public class JSONVerifyBean extends JSONBase{
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
