/*
 * Socket payload pairing a list of recent charm records with a timestamp; plain getters and
 * setters expose both private fields.
 */
package com.netease.huatian.charm.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.util.List;

/**
 * 用来在魅力明细页面中为列表传递用户的CharmAndIntimacyBean
 */
public class CharmRecordList extends SocketBase {

    private List<CharmAndIntimacyBean> recentRecords;

    private long timestamp;

    /**
     * Returns null when no list was set; CharmDetailFragment.initProperties substitutes an empty
     * list in that case.
     */
    public List<CharmAndIntimacyBean> getRecentRecords() {
        return recentRecords;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setRecentRecords(List<CharmAndIntimacyBean> recentRecords) {
        this.recentRecords = recentRecords;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
