package com.netease.huatian.phone.bean;

import com.netease.huatian.common.elk.BaseElkStaticBean;

/**
 * cid	唯一标识本次请求
 * socket_host	连接socket的ip
 * socket_port	连接socket的port
 * code	首次netCall的code码
 * msg	首次netCall的msg异常信息
 * context	当前上下文:
 * 重连的统计发生了重连的请求信息
 * 登录的统计首次netCall的请求信息
 * 推送匹配队列的统计发生推送匹配队列的请求信息
 * eid	requestID
 * sid	SocketID
 */
public class UnitySocketCallbackFailStaticBean extends BaseElkStaticBean{

    /**
     * Extends BaseElkStaticBean directly, so it has no uuid or status. extra is the only field not
     * listed in the class comment.
     */
    public String cid;
    public String socket_host;
    public String socket_port;
    public String code;
    public String msg;
    public String context;
    public String eid;
    public String sid;
    public String extra;
}
