package com.netease.huatian.jsonbean;

/**
 * The address of the Weibo sign-in page that the server gives.
 */
public class JSONWeiboLogin extends JSONBase {

    private String url;

    public String getUrl() {
        return url;
    }
}
