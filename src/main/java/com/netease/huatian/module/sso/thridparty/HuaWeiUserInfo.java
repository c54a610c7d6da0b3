package com.netease.huatian.module.sso.thridparty;

/**
 * The Huawei account of the last Huawei sign-in, kept while the app runs.
 */
public class HuaWeiUserInfo {

    private static final HuaWeiUserInfo INSTANCE = new HuaWeiUserInfo();

    private String userId;
    private String token;

    public static HuaWeiUserInfo getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        userId = null;
        token = null;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }
}
