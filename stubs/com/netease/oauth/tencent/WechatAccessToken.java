// Stand-in for the NetEase URS third-party sign-in SDK (com.netease.oauth): WeChat's token fields.
package com.netease.oauth.tencent;

public class WechatAccessToken {
    public String accessToken;
    public String openId;
    public String unionId;
    public String refreshToken;
}
