package com.netease.huatian.phone.bean;

import java.util.List;

/**
 * uuid	NIMChatroom的roomid
 * from	当前匹配页的来源
 * code	上麦失败返回的状态码
 * reason	首个异常NIMChatroom annotations
 */
public class UnitySocketPhoneStaticMarqueeBean extends UnitySocketPhoneStaticBean{

    /**
     * Inherits uuid, from, code and reason, and adds the marquee list, which stays null unless it
     * is set.
     */
    public List<String> marquee;
}
