/*
 * Handles visitor push messages: each message whose content type is "visitor" is reported, written
 * into the conversation list table for the current session, pushed into the visitor red-point
 * count and shown as a notification. The table write runs on a background thread under a
 * class-level lock, while the red-point update and notification run on the caller's thread, so the
 * notification can appear before the row is stored. After the loop a notify sound is played for
 * the visitor types collected, and the return value reports whether every message was a visitor
 * message handled without an exception.
 */
package com.netease.huatian.module.conversation.chain;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VisitorPushHandler extends BasePushHandler {

    /**
     * Maps the push JSON to conversation-table columns, with absent fields falling back to 0 or
     * "". Numbers are stored as strings, the display name is formatted from a resource using the
     * new-visitor count, and myId is set to the session token so the row belongs to the logged-in
     * user.
     */
    private ContentValues buildValues(Context context,JSONObject object){
        JSONObject user = JsonUtils.getJSONObject(object, "fromUser");
        long lastTime = JsonUtils.optLong(user, "visitTime", 0);
        String type = JsonUtils.optUnescapedString(object, "type", "");
        int newMessage = JsonUtils.optInt(object, "newVisitorCount", 0);
        String lockContent = JsonUtils.optUnescapedString(object,"lockContent","");
        int version = JsonUtils.optInt(object,"version",0);
        int unlocked = JsonUtils.optInt(object,"unlocked",0);

        ContentValues sendvalues = new ContentValues();

        sendvalues.put("lastTime", String.valueOf(lastTime));
        sendvalues.put("type", type);
        sendvalues.put("userIsOnline", "0");
        sendvalues.put("unread", String.valueOf(newMessage));
        sendvalues.put("name", context.getString(R.string.visitor_name, newMessage));
        sendvalues.put("payType","0");
        sendvalues.put("lock_content",lockContent);
        sendvalues.put("version",String.valueOf(version));
        // conversation_flag takes the push's "unlocked" value, so 0 is written when the field is
        // absent.
        sendvalues.put("conversation_flag",String.valueOf(unlocked));
        sendvalues.put("myId", Utils.getSessionToken());

        return sendvalues;
    }

    /**
     * Reports receipt and message type, queues the table upsert, then synchronously updates the
     * red point and posts the notification from the same JSON object.
     */
    private void handleVisitor(final Context context,final JSONObject object){

        final int newMessage;
        final String type = JsonUtils.optUnescapedString(object, "type", "");
        String pushType = JsonUtils.optUnescapedString(object,"pushType", "");

        // A non-empty pushType is reported in preference to type.
        if (!TextUtils.isEmpty(pushType)) {
            AnchorUtil.reportReceivePush(context, pushType);
        } else {
            AnchorUtil.reportReceivePush(context, type);
        }

        //上报消息类型接口
        MessageHelper.reportTransparentMessageType(type);

        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                // The query-then-insert-or-update is done while holding the ConversationTableLock
                // class monitor, so two visitor pushes handled at once cannot both find no row and
                // each insert one, as long as other writers use the same lock.
                synchronized (ConversationTableLock.class) {

                    // Matches on the same type and myId values that buildValues writes, so a later
                    // push updates the row an earlier push inserted.
                    String where = "type='" + type + "'" +
                            " and myId='" + Utils.getSessionToken() + "'";

                    ContentResolver resolver = context.getContentResolver();
                    Cursor cursor = SensitiveWrapper.query(
                            resolver,
                            HuatianContentProvider.ConversationTableColumns.conversationListUri,
                            null, where, null, null,
                            "com/netease/huatian/module/conversation/chain/VisitorPushHandler$1.class:run:()V");

                    ContentValues sendvalues = buildValues(context,object);

                    // A null or empty cursor means no visitor row yet, so one is inserted with
                    // isTop 0; otherwise every matching row is updated and isTop is left as
                    // stored.
                    if (cursor == null || cursor.moveToFirst() == false) {
                        sendvalues.put("isTop", Integer.valueOf(0));
                        context.getContentResolver().insert(HuatianContentProvider.ConversationTableColumns.conversationListUri, sendvalues);
                    } else {
                        Uri uri = HuatianContentProvider.ConversationTableColumns.conversationListUri;
                        context.getContentResolver().update(uri, sendvalues, where, null);
                    }

                    // Closed after both branches; the cursor may be null here.
                    IOUtils.closeQuietly(cursor);

                }
            }
        });

        // totalVisitorCount is sent to the bridge, while the red point below uses newVisitorCount.
        int totalCount = JsonUtils.optInt(object, "totalVisitorCount", 0);
        SFBridgeManager.send(1093,totalCount);

        newMessage = JsonUtils.optInt(object, "newVisitorCount", 0);

        JSONObject user = JsonUtils.getJSONObject(object, "fromUser");

        // The red point is only updated when fromUser is present; visitTime defaults to 0.
        if (user != null) {
            long visitTime = JsonUtils.optLong(user, "visitTime", 0L);
            RedPointManager.getInstance().setCount(RedPointActualType.VISITOR, newMessage, visitTime);
        }
        // offlineMsg is preferred as notification text, falling back to message, and may end up
        // empty.
        String notify = JsonUtils.optUnescapedString(object, "offlineMsg", "");
        if (TextUtils.isEmpty(notify)) {
            notify = JsonUtils.optUnescapedString(object, "message", "");
        }
        MessageNotifyHandler.enableNoBotherIfNeeded();
        // The whole push JSON is re-parsed with Gson into JSONPushContentBean for the
        // notification.
        MessageHelper.notifyPushMessage(context,notify,null,null, GsonUtil.fromJson(object.toString(), JSONPushContentBean.class));
    }

    /**
     * Returns false if any message is not a visitor message or an exception stops the loop;
     * visitor messages before that point are still fully handled.
     */
    @Override
    boolean handle(Context context, @NonNull NotifyMessage notifyMessage) {
        List<BaseMessage> messageList = getMessages(notifyMessage);
        boolean handled = true;
        List<MessageHelper.NotifyType> list = new ArrayList<>();
        try {
            for (BaseMessage m : messageList) {
                JSONObject object = m.getMessage().getContentObject();
                String type = JsonUtils.optUnescapedString(object, "type", "");
                // A non-visitor message is skipped but marks the whole batch unhandled, so a mixed
                // batch returns false even though its visitor messages were processed.
                if (!TextUtils.equals(type, "visitor")) {
                    handled = false;
                    continue;
                }
                handleVisitor(context,object);
                list.add(new MessageHelper.NotifyType(type, null));
            }
        }catch (Exception e){
            L.error(e);
            handled = false;
        }

        //播放提示音
        new Notifier(context).playNotifySound(list);

        return handled;
    }

}
