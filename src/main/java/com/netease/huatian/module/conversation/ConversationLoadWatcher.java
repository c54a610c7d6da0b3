package com.netease.huatian.module.conversation;

import com.netease.huatian.jsonbean.JSONMsgList;

import java.lang.ref.WeakReference;

/**
 * Hands the results of conversation and message loads to the one screen of each kind that is
 * listening. Observers are held weakly, so a screen that is gone without clearing itself is
 * skipped. Dispatch runs on the caller's thread; the loaders post to the main thread first.
 */
public class ConversationLoadWatcher {

    private static final ConversationLoadWatcher INSTANCE = new ConversationLoadWatcher();

    private WeakReference<ConversationLoadObserver> mConversationLoadObserver;
    private WeakReference<MessageFilterCountObserver> mMessageFilterCountObserver;
    private WeakReference<MessageLoadObserver> mMessageLoadObserver;
    private WeakReference<PayUnlockObserver> mPayUnlockObserver;
    private WeakReference<MsgListObserver> mMsgListObserver;

    public static ConversationLoadWatcher getInstance() {
        return INSTANCE;
    }

    public void setConversationLoadObserver(ConversationLoadObserver observer) {
        mConversationLoadObserver = new WeakReference<>(observer);
    }

    public void clearConversationLoadObserver() {
        mConversationLoadObserver = null;
    }

    public void setMessageFilterCountObserver(MessageFilterCountObserver observer) {
        mMessageFilterCountObserver = new WeakReference<>(observer);
    }

    public void clearMessageFilterCountObserver() {
        mMessageFilterCountObserver = null;
    }

    public void setMessageLoadObserver(MessageLoadObserver observer) {
        mMessageLoadObserver = new WeakReference<>(observer);
    }

    public void clearMessageLoadObserver() {
        mMessageLoadObserver = null;
    }

    public void setPayUnlockObserver(PayUnlockObserver observer) {
        mPayUnlockObserver = new WeakReference<>(observer);
    }

    public void clearPayUnlockObserver() {
        mPayUnlockObserver = null;
    }

    public void setMsgListObserver(MsgListObserver observer) {
        mMsgListObserver = new WeakReference<>(observer);
    }

    private static <T> T get(WeakReference<T> ref) {
        return ref == null ? null : ref.get();
    }

    /**
     * The read state of a conversation or message changed.
     */
    public void notifyChanged() {
        ConversationLoadObserver observer = get(mConversationLoadObserver);
        if (observer != null) {
            observer.notifyReadStateChanged();
        }
    }

    /**
     * A conversation page finished loading; hasMoreState tells whether more can be loaded.
     */
    public void dispatchHasMore(int hasMoreState) {
        ConversationLoadObserver observer = get(mConversationLoadObserver);
        if (observer != null) {
            observer.notifyHasMore(hasMoreState);
        }
    }

    /**
     * The unread counts of the message filters changed.
     */
    public void dispatchMessageFilterCountChange() {
        MessageFilterCountObserver observer = get(mMessageFilterCountObserver);
        if (observer != null) {
            observer.notifyMessageFilterCountChange();
        }
    }

    public void dispatchMessageLoaded(String friendId, int messageCount, boolean superLike) {
        MessageLoadObserver observer = get(mMessageLoadObserver);
        if (observer != null) {
            observer.notifyMessageLoaded(friendId, messageCount, superLike);
        }
    }

    public void dispatchPayUnlockInfoLoaded(JSONMsgList.PayUnlock payUnlock, int balance, String friendId) {
        PayUnlockObserver observer = get(mPayUnlockObserver);
        if (observer != null) {
            observer.notifyPayUnlockInfoLoaded(payUnlock, balance, friendId);
        }
    }

    /**
     * The first page of a conversation's messages was fetched.
     */
    public void dispatchMsgListLoaded(JSONMsgList msgList) {
        MsgListObserver observer = get(mMsgListObserver);
        if (observer != null) {
            observer.notifyMsgListLoaded(msgList);
        }
    }

    public interface ConversationLoadObserver {
        void notifyHasMore(int hasMoreState);

        void notifyReadStateChanged();
    }

    public interface MessageFilterCountObserver {
        void notifyMessageFilterCountChange();
    }

    public interface MessageLoadObserver {
        void notifyMessageLoaded(String friendId, int messageCount, boolean superLike);
    }

    public interface PayUnlockObserver {
        void notifyPayUnlockInfoLoaded(JSONMsgList.PayUnlock payUnlock, int currentBalance, String friendId);
    }

    public interface MsgListObserver {
        void notifyMsgListLoaded(JSONMsgList msgList);
    }
}
