package com.netease.huatian.jsonbean;

/**
 * Report of a push message received: how it came ("transparent" or "notify"), its type, sender
 * and id.
 */
public class NGPushStaticElkBean extends BaseElkBean {

    public String pushType;
    public String msgType;
    public String fromUid;
    public String msgId;

    public NGPushStaticElkBean(String pushType) {
        this.pushType = pushType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setFromUid(String fromUid) {
        this.fromUid = fromUid;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
