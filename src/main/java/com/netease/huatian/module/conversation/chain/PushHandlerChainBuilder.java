/*
 * Builds a handler chain by creating each handler class reflectively with its no-argument
 * constructor and linking it after the current tail.
 */
package com.netease.huatian.module.conversation.chain;

import com.netease.huatian.common.log.L;

/**
 * 推送消息处理链创建
 *
 */
public class PushHandlerChainBuilder {
  private BasePushHandler head = null;
  private BasePushHandler tail = null;

  public PushHandlerChainBuilder(Class<? extends BasePushHandler> firstHandler) {
    try {
      head = firstHandler.newInstance();
      tail = head;
    } catch (Exception e) {
      // If the first handler cannot be created, head stays null and every later append is ignored.
      L.logException(e);
    }
  }

  public BasePushHandler getHead() {
    return head;
  }

  public PushHandlerChainBuilder append(Class<? extends BasePushHandler> nextHandler) {
    if (tail != null) {
      try {
        BasePushHandler basePushHandler = nextHandler.newInstance();
        tail.setNextHandler(basePushHandler);
        tail = basePushHandler;
      } catch (Exception e) {
        // A failed append is skipped and the tail stays unchanged.
        L.logException(e);
      }
    }
    return this;
  }
}
