/*
 * Chat message page for one conversation: the other user, message items, paging info, last gift
 * effect, pay-unlock state, balance and remaining red flowers.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 写着：当前互聊的用户信息，聊天内容，当前信息，消息总数
 */
public class JSONMsgList extends JSONBase {
    public JSONUser withUser;

    public ArrayList<JSONMsgItem> messages;

    public JSONConversationList.JSONPageInfo pageinfo;

    public JSONMessage.GiftEffect lastGiftEffect;

    public PayUnlock payUnlock;

    public int balance;

    public int redFlowerRemainCount;

    /**
     * 是否存在超级喜欢的消息[true 一定存在 false不确定]
     */
    public boolean isExistSuperLike;

    /**
     * Non-static inner class, so each item holds a reference to its enclosing JSONMsgList.
     */
    public class JSONMsgItem {
        public JSONMessage message;
    }

    public static class PayUnlock implements Serializable {
        public String purchaserId;
        public boolean hasPayUnlock;
        public long purchaseTime;
        public boolean isTalkToHuatianAccount;
        public int payUnlockConfirm;
        public int payUnlockCoins;
        public String currentMessageId;
        /**
         * 默认false --不自动降权。true-用户点击发送后自动降权
         */
        public boolean autoPayUnlock;

        public boolean notifyPayUnlock;
    }
}
