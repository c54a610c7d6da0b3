/*
 * Handles follow-trend reminder pushes. For each parsed message of the reminder type it reports
 * the push, upserts one trend conversation row on a worker thread and shows a notification,
 * collapsing bursts into one delayed notification. After the loop it plays one sound for all
 * reminders and sets the trend red point, preferring the server's unread count. The debounce state
 * lives in this instance, so it works only while the same handler object receives every push.
 */
package com.netease.huatian.module.conversation.chain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.jsonbean.JSONPushContentBean;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.conversation.transform.BaseMessage;
import com.netease.huatian.module.lock.ConversationTableLock;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.conversation.MessageNotifyHandler;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.Utils;
import com.netease.push.utils.NotifyMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注动态提醒的推送消息处理
 *
 */
public class TrendPushHandler extends BasePushHandler {
  /**
   * The delayed notification waiting to fire; it is cancelled and replaced when another push
   * arrives inside the window.
   */
  private Runnable pendingTrendTask;
  /**
   * Time of the last notification or deferral; starting at 0 makes the first push notify at once.
   */
  private Long lastTrendTime = 0l;

  /**
   * The row always marks one unread item and takes its time from the followee's last trend time.
   */
  private ContentValues buildConversationValues(Context context, JSONPushContentBean trendMsgBean) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("name",
            context.getString(R.string.message_dynamic_name));
    contentValues.put("unread", 1);
    contentValues.put("type", trendMsgBean.type);
    contentValues.put("myId",
            Utils.getSessionToken());
    contentValues.put("isTop", 0);
    contentValues.put("lastTime",
            Long.valueOf(trendMsgBean.followeeLastTrendTime));
    contentValues.put("payType", 0);
    return contentValues;
  }

  private void saveConversation(final Context context, final JSONPushContentBean trendMsgBean) {
    if (!TextUtils.isEmpty(trendMsgBean.pushType)) {
      AnchorUtil.reportReceivePush(context, trendMsgBean.pushType);
    } else {
      AnchorUtil.reportReceivePush(context, trendMsgBean.type);
    }
    MessageHelper.reportTransparentMessageType(trendMsgBean.type);
    ThreadHelp.execute(new Runnable() {
      @Override
      public void run() {
        // The query and the write run under the class lock, so they do not interleave with other
        // code holding the same lock; a found row is updated, otherwise a new one is inserted.
        synchronized (ConversationTableLock.class) {
          String selection = "type=? and myId=?";
          String[] selectionArgs = new String[] {
              String.valueOf(trendMsgBean.type), String.valueOf(Utils.getSessionToken())};
          Cursor cqr = SensitiveWrapper.query(context.getContentResolver(),
              HuatianContentProvider.ConversationTableColumns.conversationListUri, null, selection,
              selectionArgs, null,"com/netease/huatian/module/conversation/chain/TrendPushHandler$1.class:run:()V");
          ContentValues conversationValues = buildConversationValues(context, trendMsgBean);

          boolean update = (cqr != null && cqr.moveToFirst());
          if (update) {
            context.getContentResolver().update(HuatianContentProvider.ConversationTableColumns.conversationListUri,
                conversationValues, selection, selectionArgs);
          } else {
            conversationValues.put("isTop", 0);
            context.getContentResolver().insert(HuatianContentProvider.ConversationTableColumns.conversationListUri,
                conversationValues);
          }
          IOUtils.closeQuietly(cqr);
        }
      }
    });
  }

  private void notifyTrend(final Context context, final JSONPushContentBean trendMsgBean)
      throws JSONException {
    L.info("TrendPushHandler",
        "type " + trendMsgBean.type + " pushType: " + trendMsgBean.pushType);
    String trendMsg = trendMsgBean.trendMsg;
    // Falls back to the plain content when no trend text was sent.
    if (TextUtils.isEmpty(trendMsg)) {
      trendMsg = trendMsgBean.content;
    }
    // pushes arriving within this interval are merged into one delayed notification
    final long delayMs = 1000;
    // Example: a push at t=0 notifies at once, and one at t=500 is deferred to t=1500. Another at
    // t=800 cancels that task and defers to t=1800. By then about 1000 ms have passed since 800,
    // so the re-run notifies with the latest push's data.
    if ((System.currentTimeMillis() - lastTrendTime) < delayMs) {
      lastTrendTime = System.currentTimeMillis();
      if (pendingTrendTask != null) {
        ThreadHelp.removeCallbacks(pendingTrendTask);
      }
      pendingTrendTask = new Runnable() {
        @Override
        public void run() {
          try {
            notifyTrend(context, trendMsgBean);
          } catch (JSONException e) {
            L.warnException(e);
          }
        }
      };
      ThreadHelp.postDelayed(pendingTrendTask, (int) delayMs);
    } else {
      MessageNotifyHandler.enableNoBotherIfNeeded();
      lastTrendTime = System.currentTimeMillis();
      MessageHelper.notifyPushMessage(context, trendMsg, trendMsgBean.trendUserId,
              trendMsgBean.truendUserNickName, trendMsgBean);
    }
  }

  @Override
  boolean handle(Context context, @NonNull NotifyMessage notifyMessage) {
    boolean hasErr = false;
    List<BaseMessage> list = getMessages(notifyMessage);
    List<MessageHelper.NotifyType> notifyTypes = new ArrayList<>();
    int followTrendUnreadCount = -1;
    try {
      // An exception on any message stops the loop, so later messages in the push are not handled.
      for (BaseMessage base : list) {
        JSONObject jsonObject = base.getMessage().getContentObject();
        String type = JsonUtils.optUnescapedString(jsonObject, "type", "");
        // Overwritten for every message, so the count from the last message reached in the loop
        // wins, whatever its type.
        followTrendUnreadCount = JsonUtils.optInt(jsonObject, "followTrendUnreadCount", -1);
        if (TextUtils.equals(type, "addTrendRemind")) {
          JSONPushContentBean trendMsgBean =
              GsonUtil.fromJson(base.getMessage().getContent(), JSONPushContentBean.class);
          saveConversation(context, trendMsgBean);
          notifyTrend(context, trendMsgBean);
          notifyTypes.add(new MessageHelper.NotifyType(type, null));
        } else {
          // A message of any other type makes handle return false, so the next handler sees the
          // push even though reminders were handled.
          hasErr = true;
        }
      }
    } catch (Exception e) {
      L.logException(e);
      hasErr = true;
    }

    Notifier notifier = new Notifier(context);
    notifier.playNotifySound(notifyTypes);

    /*
     * 增加未读数，优先使用服务器下发的，没有就使用本地+1
     */
    if (!notifyTypes.isEmpty()) {
      // Runs only when at least one reminder was handled. Example: a server count of 5 is used as
      // is; a missing or zero count with 3 stored locally gives 4.
      if (followTrendUnreadCount <= 0) {
        followTrendUnreadCount =
            RedPointManager.getInstance().getCount(RedPointActualType.DYNAMIC) + 1;
      }
      RedPointManager.getInstance().setCount(RedPointActualType.DYNAMIC, followTrendUnreadCount,
          -1);
    }
    return !hasErr;
  }
}
