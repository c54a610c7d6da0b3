package com.netease.huatian.phone.bean;

import com.netease.huatian.common.elk.BaseElkStaticBean;

/**
 * cid	唯一标识本次请求
 * socket_host	连接socket的ip
 * socket_port	连接socket的port
 * err_code	连接server返回码
 * err_msg	连接server返回异常信息
 * sid	SocketID
 * eid	requestID
 * context	当前上下文:重连的统计发生了重连的请求信息登录的统计首次netCall的请求信息推送匹配队列的统计发生推送匹配队列的请求信息
 */
public class UnitySocketResponseFailStaticBean extends BaseElkStaticBean{

    /**
     * Uses err_code and err_msg where the callback-fail bean uses code and msg. It has no extra
     * field.
     */
    public String cid;
    public String socket_host;
    public String socket_port;
    public String err_code;
    public String err_msg;
    public String sid;
    public String eid;
    public String context;
}
