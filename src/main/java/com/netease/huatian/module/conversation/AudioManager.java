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
        /**
         * Playback state of the clip: 0 unread, 1 loading, 2 playing, 3 played.
         */
        public int state;
        /**
         * Row id in the message table while the clip is listed; replaced by the player's audio
         * session id once playback starts, so only the row being played matches it.
         */
        public int autoId;
        /**
         * Position of the message in a list that shows clips, for the peach letter pages.
         */
        public int index;
        public int rowId; // 消息表 _id
        public String messageId; // 消息id
        public String voiceMsgId; // 语音消息id
        public String friendId; // 会话对方id
        public String userId; // 发送者id
        public String createTime; // 消息创建时间, compared as text in the message table
        public String lastMessage; // 所属信件的最后一条消息
        /**
         * The voice_state column value to store for the row given by rowId.
         */
        public int voiceState;
        public boolean unread; // 是否未读
        /**
         * When true, finishing this clip starts the next unread clip of the same conversation.
         */
        public boolean continuePlay;
    }
}
