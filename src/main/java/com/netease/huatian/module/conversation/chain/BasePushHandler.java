/*
 * Links push handlers into a chain: dispatch asks handle whether the push was consumed and, if
 * not, forwards it to the next handler. The message list parsed from the push title and body is
 * built on first use and handed down, so later handlers reuse it. It stays cached until
 * clearCache, so a reused chain must clear it before each new push.
 */
package com.netease.huatian.module.conversation.chain;

import android.content.Context;
import android.support.annotation.NonNull;

import com.netease.huatian.module.conversation.NGPushHelper;
import com.netease.huatian.module.conversation.transform.BaseMessage;
import com.netease.push.utils.NotifyMessage;

import java.util.List;

public abstract class BasePushHandler {
  private BasePushHandler nextHandler;
  private List<BaseMessage> cachedMessages;

  private void setCachedMessages(List<BaseMessage> cachedMessages) {
    this.cachedMessages = cachedMessages;
  }

  List<BaseMessage> getMessages(NotifyMessage notifyMessage) {
    if (cachedMessages == null) {
      cachedMessages = NGPushHelper.createSpecifyMessages(notifyMessage.getTitle(),
          notifyMessage.getMsg());
    }
    return cachedMessages;
  }

  public void dispatch(Context context, NotifyMessage notifyMessage) {
    if (notifyMessage == null) {
      return;
    }

    boolean handled = handle(context, notifyMessage);
    if (!handled && nextHandler != null) {
      // Hands over null when this handler never parsed, so the next one parses lazily.
      nextHandler.setCachedMessages(cachedMessages);
      nextHandler.dispatch(context, notifyMessage);
    }
  }

  public void clearCache() {
    cachedMessages = null;
  }

  /**
   * 推送消息处理
   * 
   * @param context
   * @param notifyMessage
   * @return true if consumed or false
   */
  abstract boolean handle(Context context, @NonNull NotifyMessage notifyMessage);

  void setNextHandler(BasePushHandler nextHandler) {
    this.nextHandler = nextHandler;
  }
}
