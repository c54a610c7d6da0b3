/*
 * Scans each message parsed from a push for new-user avatar rewards. It reports each reward, turns
 * its content into a reward bean, and either sends the bean through the bridge or shows a system
 * notification. It then plays one notification sound for all rewards found. Messages of other
 * types in the same push are skipped.
 */
package com.netease.huatian.module.conversation.chain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.jsonbean.JSONPushContentBean;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.conversation.transform.BaseMessage;
import com.netease.huatian.module.index.NewComerDialogBean;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.utils.JsonUtils;
import com.netease.push.utils.NotifyMessage;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUserAvatarRewardHandler extends BasePushHandler {
  private boolean handleAvatarRewards(Context context, List<BaseMessage> list){
    boolean error = false;
    List<MessageHelper.NotifyType> notifyTypes = new ArrayList<>();
    try {
      for (BaseMessage newAvatarReward : list) {
        JSONObject jsonObject = newAvatarReward.getMessage().getContentObject();
        String type = JsonUtils.optUnescapedString(jsonObject, "type", "");
        if (TextUtils.equals(type, "newUserAvatarReward")) {
          MessageHelper.reportTransparentMessageType(type);
          NewComerDialogBean.DetailBean detailBean =
                  GsonUtil.fromJson(newAvatarReward.getMessage().getContent(), NewComerDialogBean.DetailBean.class);
          // The outgoing bean carries the type, the whole raw content as the extra payload, and
          // the unescaped body text used as the notification text.
          JSONPushContentBean rewardMsgBean = new JSONPushContentBean();
          rewardMsgBean.type = type;
          rewardMsgBean.newUserExtra = newAvatarReward.getMessage().getContent();
          rewardMsgBean.body = JsonUtils.optUnescapedString(jsonObject, "body", "");
          dispatchReward(context, detailBean, rewardMsgBean);
          notifyTypes.add(new MessageHelper.NotifyType(type, null));
        }
      }
    } catch (Exception e) {
      L.logException(e);
      error = true;
    }

    new Notifier(context).playNotifySound(notifyTypes);

    return error;
  }

  private void dispatchReward(Context context, NewComerDialogBean.DetailBean detailBean, JSONPushContentBean rewardMsgBean) throws JSONException {
    // The term flag chooses between bridge message 1079 carrying the detail bean and a
    // notification built from the body; without the flag the detail bean is not used.
    if (Env.isTermFlag()) {
      SFBridgeManager.send(1079, detailBean, rewardMsgBean);
    } else {
      MessageHelper.notifyPushMessage(context, rewardMsgBean.body, null, null,
              rewardMsgBean);
    }
  }

  @Override
  boolean handle(Context context, @NonNull NotifyMessage notifyMessage) {
    if (!TextUtils.isEmpty(notifyMessage.getMsg()) && context != null) {
      List<BaseMessage> list = getMessages(notifyMessage);
      return handleAvatarRewards(context, list);
    }
    return false;
  }
}
