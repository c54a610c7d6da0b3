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


  }
}
