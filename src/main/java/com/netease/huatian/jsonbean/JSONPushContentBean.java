/*
 * Holds the payload of a push message in one flat object whose fields cover many push kinds: trend
 * updates, letters, chat messages, online notices, topic notices and unread counters. The nested
 * JSONPeachMsg holds a letter. The chat body stays a raw Gson JsonElement rather than a fixed
 * class.
 */
package com.netease.huatian.jsonbean;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * 个推、华为推送消息体的payload对应的实体类
 */
public class JSONPushContentBean implements Serializable {
	/**
	 * A fixed serialVersionUID lets Java serialization still match after compatible field changes,
	 * such as added fields.
	 */
	private static final long serialVersionUID = -6225277684444761672L;

	public String type;
	public String pushType;
    public String trendId; //动态id
    public String trendType; //动态类型 1 心情，2 想去，3 去过,4 去知道
    public String trendMsg; //动态描述
    public String trendUserId; //动态头像
    public String truendUserNickName; //动态昵称
    public String token; //巡人token
    public String body;
    public JSONPeachMsg letter;
    public int sex;
    public String xunRenId;
    public String avatar;
    public String topicId; //系统通知 话题id
    public String msgId;// 消息id
    public String fromUserId;// 发送方用户id
    public String content;//消息内容
    public String onlineUserId; //上线用户id
    public String onlineUserNickName; //上线用户昵称
    public String offlineMsg;
    /**
     * Kept as an unparsed JsonElement, so any JSON shape (object, array or primitive) fits here
     * without a fixed class.
     */
    public JsonElement message;// 聊天消息正文
    public JSONUser fromUser; //私信中的用户信息

    public int affinityLevel; //聊天会话的亲密级别，仅当de1000c的root_flag= 2情况下有效,缺省时，默认0
    public int isShowAffinitySkin; //emakeup, affinity, letter 值为1时更换 皮肤
    /**
     * 0 is the int default and falls outside the listed states 1 to 6, so it stands for a value
     * that was not given.
     */
    public int sessionState; //会话状态：1·聊天、2·筛选验证中、3·筛选验证不通过、4·验证中、5·验证通过、6·验证不通过。 缺省时不做处理
    public boolean isFromUserLoginUser;
    public String pageLink; //跳转地址
    public String outerContent; //小彩蛋，推送通知栏内容
    public String innerContent; //小彩蛋，app内通知内容

    public int filterType; //表白墙区域类型 1、爱情观，2、我最美，3、 沙雕模式
    public String newUserExtra; //新用户形象推广
    public long pushTime; //后台推送完成时间戳

    public int newFollowerCount; //新增关注数量
    public int newPraiseCount; //新增点赞数量
    public int driftBottleUnreadCount; //新漂流瓶数
    public long followeeLastTrendTime; //关注人最新心情时间

    /**
     * A letter carried by a push: ids, times, rich text and a voice attachment.
     */
    public static class JSONPeachMsg implements Serializable {
        public String id;
        public String sessionId;
        public String createTime;
        public String prettyTime;
        public String richContent;
        public String type;
        public JSONMessage.MessageVoice voice;
        /**
         * Debug text of every field, with voice rendered by its own toString.
         */
        @Override
        public String toString() {
            return "JSONPeachMsg{" +
                    "id='" + id + '\'' +
                    ", sessionId='" + sessionId + '\'' +
                    ", createTime='" + createTime + '\'' +
                    ", prettyTime='" + prettyTime + '\'' +
                    ", richContent='" + richContent + '\'' +
                    ", type='" + type + '\'' +
                    ", voice=" + voice +
                    '}';
        }
    }

    /**
     * Debug text of the type, trend, sender, message, affinity and session fields, for logging.
     */
    @Override
    public String toString() {
        return "JSONPushContentBean{" +
                "type='" + type + '\'' +
                ", pushType='" + pushType + '\'' +
                ", trendType='" + trendType + '\'' +
                ", trendMsg='" + trendMsg + '\'' +
                ", trendUserId='" + trendUserId + '\'' +
                ", truendUserNickName='" + truendUserNickName + '\'' +
                ", token='" + token + '\'' +
                ", body='" + body + '\'' +
                ", letter=" + letter +
                ", sex=" + sex +
                ", xunRenId='" + xunRenId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", topicId='" + topicId + '\'' +
                ", msgId='" + msgId + '\'' +
                ", fromUserId='" + fromUserId + '\'' +
                ", content='" + content + '\'' +
                ", onlineUserId='" + onlineUserId + '\'' +
                ", onlineUserNickName='" + onlineUserNickName + '\'' +
                ", offlineMsg='" + offlineMsg + '\'' +
                ", message=" + message +
                ", fromUser=" + fromUser +
                ", affinityLevel=" + affinityLevel +
                ", isShowAffinitySkin=" + isShowAffinitySkin +
                ", sessionState=" + sessionState +
                ", isFromUserLoginUser=" + isFromUserLoginUser +
                '}';
    }
}
