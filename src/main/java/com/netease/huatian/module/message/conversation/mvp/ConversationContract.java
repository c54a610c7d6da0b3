package com.netease.huatian.module.message.conversation.mvp;

import android.content.Context;

import com.netease.huatian.base.mvp.QxPresenter;

public interface ConversationContract {

  interface  View{
    void notifyDataChanged();

    Context getContext();

    void markMessageRead();

    void updateUnreadCount();

    void dismissProcessing();

    void showProcessingMessage(String message);
  }

  /**
   * Declares nothing beyond QxPresenter; concrete presenters subclass it with this View type.
   */
  abstract class Presenter extends QxPresenter<View>{
    public abstract void clearAllUnread();

    /**
     * type picks how the conversation is cleared: visitors, praise, follow, or one chat by id.
     */
    public abstract void deleteConversation(String conversationId, String type);

    public abstract void syncHighCreditSetting();

    public abstract void clearChatWithUser(String userId);
  }
}
