package com.netease.huatian.bean.socket;

import com.netease.huatian.jsonbean.JSONBase;

import java.util.List;

/**
 * The socket server addresses, each "host:port", in the order to try them.
 */
public class SocketIpBean extends JSONBase {

    private List<String> list;

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
