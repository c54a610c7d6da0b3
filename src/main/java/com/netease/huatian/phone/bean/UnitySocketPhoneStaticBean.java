package com.netease.huatian.phone.bean;

/**
 * uuid	NIMChatroom的roomid
 * from	当前匹配页的来源
 * code	上麦失败返回的状态码
 * reason	首个异常NIMChatroom annotations
 */
public class UnitySocketPhoneStaticBean extends UnityBasePhoneStaticBean{

    /**
     * code is text, so a numeric failure code must be converted before it is assigned.
     */
    public String from;
    public String code;
    public String reason;
    public String result;
    public String type;
}
