/*
 * Handles full-site call pushes and looks only at the first parsed message. When the term flag is
 * set, it sends a socket request whose outcome is recorded as a statistic and posts the raw
 * content to the global match message manager; otherwise it shows a push notification naming the
 * caller. Either way the transparent message is reported and the push is consumed; any other type,
 * an empty list, a null message or unparsable content is left for the next handler.
 */
package com.netease.huatian.module.conversation.chain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.JSONPushContentBean;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.conversation.transform.BaseMessage;
import com.netease.huatian.module.conversation.transform.Message;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.phone.GlobalMatchMessageManager;
import com.netease.huatian.phone.bean.BasicPhoneStaticBean;
import com.netease.huatian.phone.bean.PhoneErrorMsg;
import com.netease.huatian.utils.Utils;
import com.netease.push.utils.NotifyMessage;

import java.util.List;

import org.json.JSONException;

public class PhoneCallPushHandler extends BasePushHandler {

  private boolean handleCallMessages(Context context, List<BaseMessage> list)
      throws JSONException {
    if (Utils.isListEmpty(list)) {
      return false;
    }
    // Messages after the first in the same push are ignored.
    BaseMessage base = list.get(0);
    Message message = base.getMessage();
    if (message == null) {
      return false;
    }
    String messageContent = message.getContent();
    JSONPushContentBean bean = GsonUtil.fromJson(message.getContent(), JSONPushContentBean.class);
    if (bean == null) {
      return false;
    }
    String type = bean.type;
    // Stays empty in the term branch, so the report below carries no sender there.
    String fromUserId = "";
    if ("chatFullSiteCall".equals(type)) {
      if (Env.isTermFlag()) {//term
        String timestamp = String.valueOf(base.getTimestamp());
        reportInnerPush(context, timestamp);
        GlobalMatchMessageManager.getInstance().postMessage(messageContent);
      } else {
        String pushType = bean.pushType;
        if (bean != null && bean.fromUser != null) {
          fromUserId = bean.fromUser.id;
        }

        // A missing sender gives an empty id and name instead of failing.
        String fromUserName = bean.fromUser != null ? bean.fromUser.nickName : "";
        // outerContent is the text passed as the notification body.
        String messageBody = bean.outerContent;
        Notifier notifier = new Notifier(context);
        JSONPushContentBean messageBody2 = GsonUtil.fromJson(messageContent, JSONPushContentBean.class);
        notifier.showPush(fromUserId, fromUserName, messageBody, messageBody2);
      }
    } else {
      return false;
    }
    MessageHelper.reportTransparentMessage(type, fromUserId);
    return true;

  }

  /**
   * Sends an empty request with the fixed command pair 4097 and 18 over the shared socket; the
   * callback only records the result. Success and failure each record a statistic whose extra
   * holds the code and message.
   */
  private void reportInnerPush(Context context, String timestamp) {
    SocketBase socketBase = new SocketBase();
    SocketMessageCallback callback = new SocketMessageCallback(context) {
      @Override
      public void onSuccess(Object target, int code, String msg) {
        L.info("PhoneCallPushHandler",
            "method->notifyInnerPushReceived success code: " + code + " reason: " + msg);
        BasicPhoneStaticBean basicPhoneStaticBean = new BasicPhoneStaticBean();
        PhoneErrorMsg phoneErrorMsg = new PhoneErrorMsg(code, msg);
        basicPhoneStaticBean.setExtra(phoneErrorMsg.toString());
        SendStatistic.recordStatistic("push_recv_inner_suc", "global_push", basicPhoneStaticBean);
      }

      @Override
      public void onFailure(int status, int code, String msg) {
        BasicPhoneStaticBean basicPhoneStaticBean = new BasicPhoneStaticBean();
        PhoneErrorMsg phoneErrorMsg = new PhoneErrorMsg(code, msg);
        basicPhoneStaticBean.setExtra(phoneErrorMsg.toString());
        SendStatistic.recordStatistic("push_recv_inner_fail", "global_push", basicPhoneStaticBean);
        L.error("PhoneCallPushHandler",
            "method->notifyInnerPushReceived failed code: " + code + " reason: " + msg);
        // A toast appears only when the server sent a non-empty message and the code is not -1.
        if (code != -1 && !TextUtils.isEmpty(msg)) {
          CustomToast.showShortText(msg);
        }
      }
    };
    SocketManager.getInstance()
        .sendRequest((short) 4097, (short) 18, socketBase, callback);
  }

  @Override
  boolean handle(Context context, @NonNull NotifyMessage notifyMessage) {
    if (!TextUtils.isEmpty(notifyMessage.getMsg()) && context != null) {
      try {
        return handleCallMessages(context, getMessages(notifyMessage));
      } catch (JSONException e) {
        // A JSON error is logged and the push falls through to the next handler.
        L.logException(e);
      }
    }
    return false;
  }
}
