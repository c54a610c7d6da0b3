/*
 * Process-wide holder, created eagerly, of a single LoginInfo whose login type starts as NORMAL
 * until setLoginType changes it.
 */
package com.netease.huatian.module.profile.info;

public class GlobalLoginInfo {

    private static GlobalLoginInfo instance = new GlobalLoginInfo();

    private LoginInfo loginInfo = new LoginInfo();

    public static GlobalLoginInfo getInstance(){
        return instance;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public static class LoginInfo {

        private LoginType loginType = LoginType.NORMAL;

        public LoginType getLoginType() {
            return loginType;
        }

        public void setLoginType(LoginType loginType) {
            this.loginType = loginType;
        }
    }

    /**
     * Each constant carries a type string returned by getType. NORMAL and EMAIL share the same
     * string, so getType alone cannot tell them apart.
     */
    public enum LoginType{
        NORMAL("android"),
        QQ("android.qzone"),
        WEIXIN("android.weixin"),
        WEIBO("android.weibo"),
        HUAWEI("android.huawei"),
        EMAIL("android"),
        MOBILE("android.yd"),;

        private String mType;

        LoginType(String daType){ mType = daType; }
        public String getType(){
            return mType;
        }
    }
}
