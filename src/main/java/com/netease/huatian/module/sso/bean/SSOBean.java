/*
 * Carries one sign-on response whose public fields are filled by name from JSON; the same field
 * names become map keys when LoginUserInfoModel copies the declared fields to save account info.
 */
package com.netease.huatian.module.sso.bean;

import com.netease.huatian.jsonbean.JSONBase;

public class SSOBean extends JSONBase {

    public int status;
    public String message;
    public String userId;
    public String result;
    public String result_value;
    //需要验证码
    public String needVerifyCode;
    //需要验证手机号
    public String needMobileCode;

    public String love_success;
    public String nonce;

    public String access_token;
    public String token_secret2;
    public String access_token2;
    public String refresh_token;

    public String username;
    public String email;
    public String uid;
    public String avatar;
    public String connSign;
    public String connExpireTime;
}
