/*
 * Lists the encoded API paths whose requests get a dunToken parameter from HTHttpInterceptor; only
 * key presence is checked there, so the Boolean values are never read.
 */
package com.netease.huatian.service.http;

import java.util.HashMap;

public class DunCheckMap {
    /**
     * Keys must equal HttpUrl.encodedPath exactly, without host or query, so "/api/trend/add"
     * matches but "/api/trend/add/" does not.
     */
    public static final HashMap<String, Boolean> dunCheckWhitelist = new HashMap<String, Boolean>() {
        {
            put("/api/user/addUser", true);
            put("/api/messages/add", true);
            put("/api/messages/addPhotoMessage", true);
            put("/api/messages/addPositionMessage", true);
            put("/api/messages/addVoiceMessage", true);
            put("/api/praise/praise", true);
            put("/api/trend/writeLoveNotes", true);
            // 发表动态相关接口
            put("/api/trend/add", true);
            put("/api/trend/addMusic", true);
            put("/api/trend/addVideo", true);
            // 个人资料
            put("/api/user/monolog/update", true);
            put("/api/user/updateNew", true);
            put("/api/chatup/addQuestion", true);
            put("/api/user/userPageInfoExtra", true);
            // 开心公园
            put("/api/park/topic/add", true);
            put("/api/park/topic/comment/add", true);
            // 瓶子
            put("/api/driftbottle/addLetter", true);
            put("/api/driftbottle/message/add", true);
            put("/api/driftbottle/message/addVoice", true);
            // 自我介绍录音
            put("/open/api/user/voiceIntro/upload", true);
            // 关于我 文本
            put("/api/user/aboutme/update", true);
        }
    };
}
