/*
 * Holds group chat data. JSONGroupMessage is a paged list of JSONGroupMsgItem entries, each
 * pairing a JSONGroupUser with a GroupMessageInfo and an optional MessageSender.MessageInfo. The
 * other nested classes are separate result shapes for sending a message, the Daodao apply and
 * login calls, and mute state, each with apiErrorMessage and code strings.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;
import com.netease.huatian.module.msgsender.MessageSender;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONGroupMessage extends JSONBase implements RawData<JSONGroupMessage.JSONGroupMsgItem> {

    private static final long serialVersionUID = 9061591649539872261L;

    @Override
    public int getPageMode() {
        return 3;
    }

    public String messageIsBreak;

    /**
     * 群聊消息列表
     */
    public ArrayList<JSONGroupMsgItem> dataList;

    /**
     * Returns dataList itself, so callers see null if no list was set.
     */
    @Override
    public ArrayList<JSONGroupMsgItem> getData() {
        return dataList;
    }

    /**
     * 封装了用户对象和消息对象的结果对象
     */
    public static class JSONGroupMsgItem extends JSONBase implements Serializable {

        private static final long serialVersionUID = 5514310776148953118L;

        public String type;

        /**
         * 群聊用户对象
         */
        public JSONGroupUser user;

        /**
         * 群聊消息对象
         */
        public GroupMessageInfo message;

        /**
         * Typed with MessageSender's MessageInfo, which ties this bean to the message-sending
         * module.
         */
        public MessageSender.MessageInfo sendMessageInfo;

    }

    public static class GroupMessageInfo implements Serializable {
        private static final long serialVersionUID = -8215074235302999139L;
        public String chatroomId;
        public String content;
        public String createdTime;
        public String fromUserId;
        public String isReceived;
        public String localId;
        public String messageId;
        public String prettyTime;
        public String senderId;
        public String sendingState;
        public String sessionId;
        public String time;
        public String type;
        public String text;
        public Voice voice;
        /**
         * voiceState and imgPercent start at 0 on every new instance; unlike the other message
         * fields, they are ints.
         */
        public int voiceState = 0;
        public int imgPercent = 0;
    }

    /**
     * Extends JSONQaGame, so it inherits that class's fields in addition to the location, picture,
     * voice and notice fields below.
     */
    public static class JSONGroupMessageContent extends JSONQaGame {

        public String address;

        public String context;

        public String latitude;

        public String length;

        public String longitude;

        public String noticeType;

        public String path;

        public String picId;

        public String secInfo;
        public String tagUrl;
        public String picUrl;

        public String voiceId;

    }

    /**
     * The voice length is a String, like the message's time fields.
     */
    public static class Voice implements Serializable {

        private static final long serialVersionUID = 3241624411734425643L;
        public String desc;
        public String length;
    }

    /**
     * 群聊接口 发送消息返回结果
     * 
     */
    public static class JSONGroupSendRec {
        /**
         * Each result class here stores code as a String, so compare it as text, not as an int.
         */
        public String apiErrorMessage;
        public String code;
        public GroupMessageInfo message;
        public JSONGroupUser user;

    }

    /**
     * 群聊接口 申请成为导导
     * 
     */
    public static class JSONDaodaoApply {
        public String apiErrorMessage;
        public String code;
        public String content;
        public JSONGroupUser manager;

    }

    /**
     * 群聊接口 登录成为导导
     * 
     */
    public static class JSONDaodaoLogin {
        public String apiErrorMessage;
        public String code;
        public String isFull;
        public String isMember;
        public String ownerId;

    }

    /**
     * 群聊接口 账号禁言
     * 
     */
    public static class JSONForbidState {
        public String apiErrorMessage;
        public String code;
        public String state;

    }

}
