/*
 * Groups socket payload beans; the nested UUIdSocketBean carries a uuid and, optionally, a
 * matchUid on top of SocketBase.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class PhoneSocket {
    public static class UUIdSocketBean extends SocketBase{
        private String uuid;

        private String matchUid;

        public UUIdSocketBean(){}

        public String getMatchUid() {
            return matchUid;
        }

        public String getUuid() {
            return uuid;
        }

        public void setMatchUid(String matchUid) {
            this.matchUid = matchUid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        /**
         * Leaves matchUid null; use the two-argument constructor or setMatchUid when a match id is
         * needed.
         */
        public UUIdSocketBean(String uuid) {
            this.uuid = uuid;
        }

        /**
         * matchUid comes first here, so swapping the two strings mixes them up without any error.
         */
        public UUIdSocketBean(String matchUid, String uuid) {
            this.matchUid = matchUid;
            this.uuid = uuid;
        }
    }
}
