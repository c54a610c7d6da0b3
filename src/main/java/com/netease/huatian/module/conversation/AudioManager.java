package com.netease.huatian.module.conversation;

public class AudioManager {

    /**
     * 存储模型
     */
    public static class AudioInfo {
        public String path; // 本地路径
        public String url; // 网络地址
        public String fileName; // 文件名
        public String mimeType; // 音频类型
        public String md5; // 文件md5
        /**
         * No unit is fixed here, so writers and readers must agree on one.
         */
        public int duration; // 语音时长
        /**
         * Defaults to 1. No other values are defined in this class.
         */
        public int type = 1;
        // audio status
        public boolean played; // 是否已播出声音
    }
}
