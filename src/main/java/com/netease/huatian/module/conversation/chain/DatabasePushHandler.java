/*
 * Stores the messages parsed from a push with a non-empty body in the local message store on a
 * worker thread, and consumes the push.
 */
package com.netease.huatian.module.conversation.chain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.conversation.transform.BaseMessage;
import com.netease.push.utils.NotifyMessage;

import java.util.List;

public class DatabasePushHandler extends BasePushHandler {

  @Override
  boolean handle(final Context context, @NonNull final NotifyMessage notifyMessage) {
    // An empty body or a null context returns false, so the next handler in the chain gets the
    // push.
    if (!TextUtils.isEmpty(notifyMessage.getMsg()) && context != null) {
      // The insert runs on another thread, and handle returns true before the insert
      // finishes.
      final List<BaseMessage> list = getMessages(notifyMessage);
      ThreadHelp.execute(new Runnable() {
        @Override
        public void run() {
          if (L.isDebug) {
            L.info("DatabasePushHandler", "method->onReceiveNotifyMessage transformedMsg: "
                + notifyMessage.getMsg());
          }
          // The insert result is only logged; a failed insert does not change what handle already
          // returned.
          int result = MessageHelper.insertPushMessages(context, list);
          if (L.isDebug) {
            L.info("DatabasePushHandler", "method->onReceiveNotifyMessage result: " + result);
          }
        }
      });
      return true;
    }
    return false;
  }
}
