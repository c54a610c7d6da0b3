/*
 * ELK statistics record for socket login, adding the socket host and port plus eid and extra text.
 */
package com.netease.huatian.phone.bean;

import com.netease.huatian.common.elk.BaseElkStaticBean;

public class SocketLoginElkStaticBean extends BaseElkStaticBean {

    public String extra;

    public String eid;

    public String socket_host;

    public String socket_port;
}
