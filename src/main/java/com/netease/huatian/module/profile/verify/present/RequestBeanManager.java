/*
 * Holds a value bean pairing a type and a position with optional text content, used as list
 * entries in certification requests.
 */
package com.netease.huatian.module.profile.verify.present;

public class RequestBeanManager {

    public static class SwitchContentBean {

        /**
         * Leaves content null, so getContent returns null for beans built this way.
         */
        public SwitchContentBean(int switchType, int id) {
            this.type = switchType;
            this.position = id;
        }

        public SwitchContentBean(int switchType, String content, int id) {
            this.type = switchType;
            this.position = id;
            this.content = content;
        }

        /**
         * Fields are fixed once constructed: type and position are final and content has no
         * setter.
         */
        public final int type;

        public final int position;

        private String content;

        public String getContent() {
            return content;
        }
    }
}
