/*
 * Handles topic comment and vote pushes from the last parsed message. It reports the push, updates
 * the topic red point from the server count, then reports the sender, shows a notification and
 * plays a sound. Other types, an empty list or a null message return false so the next handler can
 * try.
 */
package com.netease.huatian.module.conversation.chain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.jsonbean.JSONPushContentBean;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.conversation.transform.BaseMessage;
import com.netease.huatian.module.conversation.transform.Message;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.conversation.MessageNotifyHandler;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.Utils;
import com.netease.push.utils.NotifyMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题评论以及投票的推送消息处理
 *
 */
public class TopicPushHandler extends BasePushHandler {

  private void updateTopicBadge(Context context, String type, JSONObject jsonObject) {
    AnchorUtil.report(context, "receive_push", type);
    MessageNotifyHandler.enableNoBotherIfNeeded();
    // A missing count reads as -1 and a missing time as 0; only a positive count updates the red
    // point, so a count of 0 or an absent count leaves the badge as it is.
    int newTopicUnreadCount = JsonUtils.optInt(jsonObject, "newTopicUnreadCount", -1);
    long createTime = JsonUtils.optLong(jsonObject, "createTime", 0L);
    if(newTopicUnreadCount > 0){
      RedPointManager.getInstance().setCount(RedPointActualType.TOPIC, newTopicUnreadCount, createTime);
    }
  }

  private boolean handleTopicMessages(Context context, List<BaseMessage> list) throws JSONException {
    if (Utils.isListEmpty(list)) {
      return false;
    }
    // Only the last message is examined; earlier ones in the same push are ignored.
    BaseMessage base = list.get(list.size() - 1);
    Message message = base.getMessage();
    if (message == null) {
      return false;
    }
    JSONObject jsonObject = message.getContentObject();
    String type = JsonUtils.optUnescapedString(jsonObject, "type", "");
    if ("topicCommentMessage".equals(type) || "topicVoteMessage".equals(type)) {
      updateTopicBadge(context, type, jsonObject);
      notifyTopicMessage(context, type, message);
      // Returns true even when notifyTopicMessage stops early on unparsable content, because the
      // badge has already been updated.
      return true;
    }
    return false;
  }

  private void notifyTopicMessage(Context context, String type, Message message)
      throws JSONException {
    JSONPushContentBean msgBean =
        GsonUtil.fromJson(message.getContent(), JSONPushContentBean.class);
    if (msgBean == null) {
      // Content that does not parse to the bean ends here without a notification or sound.
      return;
    }
    String content = msgBean.content;
    String fromId = "";
    String fromName = "";
    JSONUser fromUser = msgBean.fromUser;
    // A push without a sender reports and notifies with an empty id and name.
    if (fromUser != null) {
      fromId = fromUser.id;
      fromName = fromUser.name;
    }
    MessageHelper.reportTransparentMessage(type, fromId);
    List<MessageHelper.NotifyType> notifyTypes = new ArrayList<>();
    // The sound list holds just this one type, keyed by the sender id.
    notifyTypes.add(new MessageHelper.NotifyType(msgBean.type, fromId));
    MessageHelper.notifyPushMessage(context, content, fromId, fromName, msgBean);
    new Notifier(context).playNotifySound(notifyTypes);
  }

  @Override
  boolean handle(Context context, @NonNull NotifyMessage notifyMessage) {
    if (!TextUtils.isEmpty(notifyMessage.getMsg()) && context != null) {
      try {
        return handleTopicMessages(context, getMessages(notifyMessage));
      } catch (JSONException e) {
        L.logException(e);
      }
    }
    return false;
  }
}
