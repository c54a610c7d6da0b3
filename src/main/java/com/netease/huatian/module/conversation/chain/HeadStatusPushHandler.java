/*
 * Consumes JSON pushes of three status types: a daily task update stores the finished task count
 * and signals through the bridge, while avatar and user info updates refresh the current user's
 * page info, with an avatar update first recording the new avatar status.
 */
package com.netease.huatian.module.conversation.chain;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONHeadStatusPush;
import com.netease.huatian.module.head.HeadStatusMonitor;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.push.utils.NotifyMessage;
import com.netease.sfmsg.SFBridgeManager;

public class HeadStatusPushHandler extends BasePushHandler {
  @Override
  boolean handle(Context context, @NonNull NotifyMessage notifyMessage) {
    JSONHeadStatusPush push = GsonUtil.fromJson(notifyMessage.getMsg(), JSONHeadStatusPush.class);
    // A body that does not parse to the bean is left for the next handler.
    if (push == null) {
      return false;
    }
    // Any other type is passed on as well.
    if (!TextUtils.equals(push.type, "avatarStatusUpdate")
        && !TextUtils.equals(push.type, "userInfoUpdate")
        && !TextUtils.equals(push.type, "dailyTasksUpdate")) {
      return false;
    }
    if (TextUtils.equals(push.type, "dailyTasksUpdate")) {
      PrefHelper.putInt2("finished_task_count", push.finishedTaskCount);
      SFBridgeManager.send(1118);
      return true;
    }
    if (TextUtils.equals(push.type, "avatarStatusUpdate")) {
      HeadStatusMonitor.getInstance().setStatus(push.status);
    }
    UserInfoManager.getManager().loadUserPageInfo();
    return true;
  }
}
