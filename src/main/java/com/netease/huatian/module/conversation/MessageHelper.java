/*
 * Stores chat messages and conversation summaries through the app's content provider, turning
 * server replies, history pages and push payloads into local rows. An outgoing message is first
 * inserted as a local row in the "send" state and uploaded by sendMessageWithApi. The server reply
 * then overwrites that same row and refreshes the matching conversation row. History pages go
 * through insertPeachMessages and insertMsgToDataBase, while insertPushMessages sends each pushed
 * item to a handler chosen by its type. New rows are kept after the latest stored create_time, and
 * show_time is set when a message comes more than 300000 ms (five minutes) after the last row that
 * showed a time.
 */
package com.netease.huatian.module.conversation;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.R;
import com.netease.huatian.base.image.ImageUploader;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.RsaUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONMsgList;
import com.netease.huatian.jsonbean.JSONPushContentBean;
import com.netease.huatian.jsonbean.JSONSendGift;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.NGPushStaticElkBean;
import com.netease.huatian.jsonbean.VideoInfo;
import com.netease.huatian.module.conversation.transform.BaseMessage;
import com.netease.huatian.module.lock.ConversationTableLock;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.module.message.conversation.MessageNotifyHandler;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.publish.PeachDataApi;
import com.netease.huatian.module.publish.PeachMessageListFragment;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.provider.BaseContentProvider;
import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.room.HTRoomDataBase;
import com.netease.huatian.room.enties.PeachMessageEntity;
import com.netease.huatian.room.enties.PeachSessionEntity;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.HttpResultWrapper;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.ResultParser;
import com.netease.huatian.utils.TextSpanEngine;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.view.CommonDialogFactory;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods, so every caller in the process shares
 * isInConversation and notifyTypes.
 */
public class MessageHelper {
    /**
     * Rebuilt on each insertPushMessages call: cleared first, then given one entry per handled
     * push except input-status and read-receipt types, then passed to the notifier to choose a
     * sound. It only ever holds the latest batch.
     */
    protected static final List<NotifyType> notifyTypes = new ArrayList<>();

    /**
     * Pairs a push type with the sender id. In insertPushMessages the sender id starts as an empty
     * string for each push, so types that never set it (for example "topic" or "xunRen") are
     * recorded with "" rather than null.
     */
    public static class NotifyType {
        public String type;
        public String fromUid;

        public NotifyType(@NonNull String type, @Nullable String fromUid) {
            this.type = type;
            this.fromUid = fromUid;
        }
    }

    /**
     * Read by insertGiftMessage and handleBasicMsg. When it is true and the push comes from the
     * user stored under "flush_uid" (or that preference is empty), the message is treated as seen:
     * a broadcast is sent and the message is marked read, instead of raising a red-point count.
     */
    public static boolean isInConversation = false;

    /**
     * Moves every row still in the "send" state to "fail". The where clause filters only on state,
     * so rows of all friends and all accounts stored in the table are affected.
     */
    public static void markSendingAsFailed(Context cnt) {
        ContentValues values = new ContentValues();
        values.put("comfirmed", "fail");
        String[] whereArgs = new String[]{"send"};
        cnt.getContentResolver().update(HuatianContentProvider.MessageTableColumns.messageListUri, values, "comfirmed=?", whereArgs);
    }

    /**
     * Inserts a plain-text outgoing row (type 0) in the "send" state, stamped with the current
     * wall-clock millis. It returns the provider's row uri, which later calls use to update that
     * exact row. Unlike insertMessageToDatabase, it does not move the time past the latest stored
     * message.
     */
    public static final Uri insertSendingMessage(Context cnt, String content, String my_id, String friend_id) {
        ContentValues values = new ContentValues();
        L.debug(MessageHelper.class, "xie messageInfo.mType0");
        values.put("content", content);
        values.put("comfirmed", "send");
        values.put("from_me", "true");
        values.put("friend_id", friend_id);
        values.put("my_id", my_id);
        values.put("type", String.valueOf(0));
        long createtime = Calendar.getInstance().getTime().getTime();
        L.debug(MessageHelper.class, "xie createtime" + createtime);
        values.put("create_time", Long.valueOf(createtime));
        return cnt.getContentResolver().insert(HuatianContentProvider.MessageTableColumns.messageListUri, values);
    }

    /**
     * Stores the message carried in a send-gift response. It skips the message if it is already
     * stored, forwards any gift effect, adds a tag row for incoming messages, refreshes the
     * conversation summary and starts a history load if needed. Everything runs inside one try
     * block, so any failure is logged and the rest of the steps are dropped.
     */
    public static void insertGiftMessage(JSONSendGift jsonSendGift, Context cnt) {
        if (jsonSendGift == null) {
            return;
        }
        String currentUid = PrefHelper.getString2("flush_uid", "");
        long last = 0L;
        JSONUser jsonUser = jsonSendGift.toUser;
        JSONMessage jsonMessage = jsonSendGift.message;
        L.debug("MessageHelper", "jsonuser:" + jsonUser + " jsonmessage:" + jsonMessage);
        try {
            // latestMessageCreateTime only counts rows with show_time "true" and type other than
            // "41", so last is the time of the most recent row that displayed a timestamp. When no
            // such row exists, last stays 0, which makes buildInsertOperation show the time.
            String latestCreateTime = latestMessageCreateTime(cnt, jsonUser.id);
            if (!TextUtils.isEmpty(latestCreateTime)) {
                last = StringUtils.parseLong(latestCreateTime);
            }
            String messageId = jsonMessage.id;
            String mySessionToken = TextUtils.isEmpty(jsonMessage.toUserId) ? Utils.getSessionToken(cnt) : Utils.getSessionToken(cnt);
            String inMe = String.valueOf(jsonMessage.isFromUserLoginUser);
            String friend_id = jsonUser.id;
            int affinityLevel = jsonUser.affinityLevel;
            int isShowAffinitySkin = jsonUser.isShowAffinitySkin;
            int friend_status = jsonUser.userIsOnline;
            String type = jsonMessage.type;
            if (!TextUtils.equals(mySessionToken, Utils.getSessionToken(cnt))) {
                return;
            }
            boolean inConversation = isInConversation;
            L.debug(MessageHelper.class, "receive " + currentUid + " " + friend_id + " " + inConversation);
            // Duplicate check on the triple (message id, friend, account). A repeated gift
            // response returns here without inserting a second row or touching the conversation.
            String[] whereArgs = new String[]{messageId, friend_id, Utils.getSessionToken(cnt)};
            Cursor cursor = SensitiveWrapper.query(cnt.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, null, "message_id=? and friend_id=? and my_id=?", whereArgs, null, "com/netease/huatian/module/conversation/MessageHelper.class:insertGiftMessageToDB:(Lcom/netease/huatian/jsonbean/JSONSendGift;Landroid/content/Context;)V");
            if (cursor != null && cursor.moveToFirst()) {
                IOUtils.closeQuietly(cursor);
                return;
            }
            IOUtils.closeQuietly(cursor);
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // Adds one insert operation whose show_time comes from the five-minute rule measured
            // against last. The batch is applied at once under the provider authority.
            buildInsertOperation(cnt, jsonUser, last, ops, jsonMessage);
            cnt.getContentResolver().applyBatch("com.netease.huatian.provider", ops);
            if (jsonMessage != null) {
                // giftExtra is a JSON string. The effect is forwarded on the bridge only when it
                // parses and carries a non-empty url.
                JSONMessage.GiftExtra giftExtra = GsonUtil.fromJson(jsonMessage.giftExtra, JSONMessage.GiftExtra.class);
                if (giftExtra != null && giftExtra.giftEffect != null && !TextUtils.isEmpty(giftExtra.giftEffect.url)) {
                    SFBridgeManager.send(1050, giftExtra.giftEffect);
                    L.debug("MessageHelper", "method->insertPushMessageToDB play_gift_frame_animation param: " + giftExtra.giftEffect);
                }
            }
            String create_time = jsonMessage.createdTime;
            // inMe holds String.valueOf of isFromUserLoginUser, so "false" means the message came
            // from the friend. Only then may insertTagsMessage add a type 30 row just after it.
            if ("false".equals(inMe)) {
                insertTagsMessage(cnt, create_time, friend_id);
            }
            // With filter type 0, the summary row is written straight from this message. With any
            // other filter, the model reloads its list instead.
            int filterType = ConversationModel.getInstance().getFilterType();
            if (filterType == 0) {
                // Slot i matches conversationKeys[i] in updateMsgToConversation: 0 richContent, 1
                // lastTime, 3 the conversation type "message", 6 the friend id, 9 payType, 21
                // intimacy, 22 intimacy_switch. Slot 4 is never read, because unread is computed
                // from the stored row.
                String[] messageValues = new String[23];
                messageValues[0] = TextUtils.isEmpty(jsonMessage.newRichContent) ? jsonMessage.richContent : jsonMessage.newRichContent;
                messageValues[1] = create_time;
                messageValues[2] = String.valueOf(friend_status);
                messageValues[3] = "message";
                messageValues[4] = "";
                messageValues[5] = jsonUser.name;
                messageValues[6] = friend_id;
                messageValues[7] = jsonUser.avatar;
                messageValues[8] = String.valueOf(jsonUser.vipType);
                messageValues[9] = String.valueOf(jsonMessage.payType);
                messageValues[10] = jsonMessage.lockContent;
                messageValues[11] = String.valueOf(jsonMessage.version);
                messageValues[12] = String.valueOf(jsonMessage.unlocked);
                messageValues[13] = type;
                messageValues[14] = String.valueOf(filterType);
                messageValues[15] = jsonUser.isCheckZmcredit ? String.valueOf(1) : String.valueOf(0);
                messageValues[16] = jsonUser.isCheckOccupation ? String.valueOf(1) : String.valueOf(0);
                messageValues[17] = jsonUser.isCheckVehicle ? String.valueOf(1) : String.valueOf(0);
                messageValues[18] = jsonUser.isCheckEducation ? String.valueOf(1) : String.valueOf(0);
                messageValues[19] = jsonUser.isCheckHouse ? String.valueOf(1) : String.valueOf(0);
                messageValues[20] = String.valueOf(jsonUser.creditRating);
                messageValues[21] = String.valueOf(affinityLevel);
                messageValues[22] = String.valueOf(isShowAffinitySkin);
                // For a type "14" message sent by the user, payType is forced to "0". The OR in
                // updateMsgToConversation then keeps only the bits already stored on the
                // conversation.
                if ("14".equals(type) && jsonMessage.isFromUserLoginUser) {
                    messageValues[9] = "0";
                }
                updateMsgToConversation(cnt, messageValues, false);
            } else {
                ConversationModel.getInstance().refreshConversations(cnt);
            }
            // When this friend's history has not been loaded in this session, a fetch is started,
            // anchored at this message's create time.
            if (!ConversationHelper.isMessageLoaded(friend_id, cnt)) {
                RequestMessageManager.startMessageTask(cnt, friend_id, create_time);
            }
        } catch (Exception e) {
            L.warn(e);
        }
    }

    /**
     * Rewrites the row at localMessageUri to the "fail" state and restores its content, friend id
     * and account from info. Both computed times are only logged and are not written to the row.
     */
    public static void markLocalMessageFailed(Context cnt, MessageSender.MessageInfo info, Uri localMessageUri) {
        L.debug("MessageHelper", "method->insertLocalMessage");
        long createtime = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:00"), Locale.CHINA).getTimeInMillis();
        long time2 = Calendar.getInstance().getTimeInMillis();
        L.debug(MessageHelper.class, "time: " + createtime + " time2: " + time2);
        ContentValues values = new ContentValues();
        String[] key = new String[]{"comfirmed", "content", "from_me", "friend_id", "my_id"};
        String[] value = new String[]{"fail", info.content, "true", info.targetUserId, Utils.getSessionToken(cnt)};
        BaseContentProvider.putValues(values, key, value);
        cnt.getContentResolver().update(localMessageUri, values, null, null);
    }

    /**
     * Picks the upload call from messageType: 7 location, 8 voice, 9 photo with progress, 13 tag,
     * anything else plain. It reacts to three special result codes, and on success overwrites the
     * local row with the server's message. Returns 1 on success, -1 when
     * MessageDataApi.isErrorCode accepts the code, and 0 otherwise, including a reply that fails
     * to parse.
     */
    public static int sendMessageWithApi(final Context context, MessageSender.MessageInfo info, final Uri localMessageUri, final MessageSender.AvatarListener listener) {
        HttpResultWrapper httpResultWrapper;
        switch (info.messageType) {
            case 7:
                httpResultWrapper = MessageDataApi.uploadLocationMessage(context, info);
                break;
            case 8:
                httpResultWrapper = MessageDataApi.uploadVoiceMessage(context, info);
                break;
            case 9:
                httpResultWrapper = MessageDataApi.uploadPhotoMessage(context, info, new ImageUploader.UploadProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        // Each progress callback writes image_progress on the local row, so
                        // anything observing that row can follow the upload. resetMessageSendState
                        // sets the value back to 0.
                        ContentResolver contentResolver = context.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("image_progress", Integer.valueOf(progress));
                        contentResolver.update(localMessageUri, values, null, null);
                    }
                });
                break;
            case 13:
                httpResultWrapper = MessageDataApi.uploadTagMessage(context, info);
                break;
            default:
                httpResultWrapper = MessageDataApi.uploadMessage(context, info);
                break;
        }
        // Code 547 goes to the caller's avatar listener on the UI thread when one is given,
        // otherwise to the shared avatar dialog. These checks do not return, so the success and
        // error-code checks below still run.
        if (httpResultWrapper.getCode() == 547) {
            if (listener != null) {
                ThreadHelp.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.SetProfileAvatar();
                    }
                });
            } else {
                ResultParser.showAvatarSettingDialog(context);
            }
        } else if (httpResultWrapper.getCode() == 598) {
            // Code 598 stores the server's error text in securityInfo on the local row.
            // clearAvatarSecurityInfo later blanks rows whose text equals one of the two
            // avatar-upload strings.
            ContentValues cv = new ContentValues();
            cv.put("securityInfo", httpResultWrapper.getApiErrorMessage());
            context.getContentResolver().update(localMessageUri, cv, null, null);
        } else if ("1204".equals(String.valueOf(httpResultWrapper.getCode()))) {
            final JSONBase jsonBase = new JSONBase();
            jsonBase.code = "1204";
            jsonBase.apiErrorMessage = httpResultWrapper.getApiErrorMessage();
            ThreadHelp.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity) {
                        CommonDialogFactory.showUpgradeCreditDialog((Activity) context, jsonBase.apiErrorMessage);
                    }
                }
            });
        }
        if (httpResultWrapper.isSuccess()) {
            try {
                L.info("MessageHelper", "message: " + httpResultWrapper.getContent());
                JSONObject mainJsonObject = new JSONObject(httpResultWrapper.getContent());
                JSONMessage jsonMessage = GsonUtil.fromJson(mainJsonObject.getJSONObject("message").toString(), JSONMessage.class);
                if (jsonMessage != null) {
                    // With this flag false, buildMessageOperation does not write create_time, so
                    // the local row keeps the time it got when it was inserted and its place in
                    // the list.
                    jsonMessage.needToUpdateCreatedTime = false;
                }
                JSONUser toUser = GsonUtil.fromJson(mainJsonObject.getJSONObject("toUser").toString(), JSONUser.class);
                JSONUser fromUser = GsonUtil.fromJson(mainJsonObject.getJSONObject("fromUser").toString(), JSONUser.class);
                // The stored intimacy and switch values serve as defaults when the reply lacks
                // affinityLevel or isShowAffinitySkin. With no toUser the lookup uses the id "-1",
                // and when no conversation row matches, the defaults stay {0, 0}.
                int[] intimacyAndSwitch = getIntimacyAndSwitch(context, toUser != null ? toUser.id : "-1");
                // fromUser is passed as my_user and toUser as user, because for an outgoing
                // message the partner in the conversation is the recipient.
                insertMessageWithConversation(context, localMessageUri, jsonMessage, fromUser, toUser, JsonUtils.optInt(mainJsonObject, "affinityLevel", intimacyAndSwitch[0]), JsonUtils.optInt(mainJsonObject, "isShowAffinitySkin", intimacyAndSwitch[1]));
                return 1;
            } catch (JSONException e) {
                L.error(e);
                return 0;
            }
        }
        if (MessageDataApi.isErrorCode(httpResultWrapper.getCode())) {
            return -1;
        }
        return 0;
    }

    public static void insertReceivedMessage(Context c, Uri localMessageUri, JSONMessage jsonmessage, JSONUser my_user, JSONUser user) {
        // A received message has no affinity data here, so the conversation row gets intimacy 0
        // and switch 0.
        insertMessageWithConversation(c, localMessageUri, jsonmessage, my_user, user, 0, 0);
    }

    /**
     * Sends two bridge events carrying the partner id and writes the conversation summary (or
     * refreshes the model when a filter is active). It then turns the row at localMessageUri into
     * the server message marked "unread". When the stored count for this friend is then exactly
     * 30, it adds the reminder row. Errors while building or applying the row operation are logged
     * and swallowed.
     */
    private static void insertMessageWithConversation(Context c, Uri localMessageUri, JSONMessage jsonmessage, JSONUser my_user, JSONUser user, int affinityLevel, int isShowAffinitySkin) {
        SFBridgeManager.send(1030, user.id);
        SFBridgeManager.send(1034, user.id);
        // Read before the new row is written, so the five-minute comparison below is made against
        // the previous timestamped row.
        String latestCreateTime = latestMessageCreateTime(c, user.id);
        int filterType = ConversationModel.getInstance().getFilterType();
        if (filterType == 0) {
            String[] messageValues = new String[23];
            messageValues[0] = jsonmessage.richContent;
            messageValues[1] = jsonmessage.createdTime;
            messageValues[2] = String.valueOf(user.userIsOnline);
            messageValues[3] = "message";
            messageValues[4] = "";
            messageValues[5] = user.name;
            messageValues[6] = user.id;
            messageValues[7] = user.avatar;
            messageValues[8] = String.valueOf(user.vipType);
            messageValues[9] = "0";
            messageValues[10] = jsonmessage.lockContent;
            messageValues[11] = String.valueOf(jsonmessage.version);
            messageValues[12] = String.valueOf(jsonmessage.unlocked);
            messageValues[13] = jsonmessage.type;
            messageValues[14] = String.valueOf(filterType);
            messageValues[15] = user.isCheckZmcredit ? String.valueOf(1) : String.valueOf(0);
            messageValues[16] = user.isCheckOccupation ? String.valueOf(1) : String.valueOf(0);
            messageValues[17] = user.isCheckVehicle ? String.valueOf(1) : String.valueOf(0);
            messageValues[18] = user.isCheckEducation ? String.valueOf(1) : String.valueOf(0);
            messageValues[19] = user.isCheckHouse ? String.valueOf(1) : String.valueOf(0);
            messageValues[20] = String.valueOf(user.creditRating);
            messageValues[21] = String.valueOf(affinityLevel);
            messageValues[22] = String.valueOf(isShowAffinitySkin);
            updateMsgToConversation(c, messageValues, false);
        } else {
            ConversationModel.getInstance().refreshConversations(c);
        }
        try {
            // A non-null uri makes the builder an update of that row. The local placeholder
            // therefore becomes the server message instead of a second row being added.
            ContentProviderOperation.Builder op = buildMessageOperation(c, user, jsonmessage, localMessageUri);
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            op.withValue("my_id", my_user.id);
            op.withValue("my_avatar", my_user.avatar);
            // This overrides the read/unread value the builder already set from
            // jsonmessage.unread, since a later withValue for the same column replaces the earlier
            // one.
            op.withValue("comfirmed", "unread");
            try {
                boolean shouldMessageShowTime = !isSilentMessageType(jsonmessage.type, true);
                // Prefers the create_time already stored on the local row. It falls back to the
                // server's createdTime when the row is missing or stores 0.
                long createtime = getUriMessageCreateTime(c, localMessageUri);
                if (createtime == 0) {
                    createtime = StringUtils.parseLong(jsonmessage.createdTime);
                }
                // Example: latest timestamped row at 1,000,000, this one at 1,250,000, which is
                // within 300,000, so no time is shown. At 1,400,000 the time is shown. With no
                // previous timestamped row (null), the time is shown unless the type is silent.
                if (!shouldMessageShowTime || (latestCreateTime != null && createtime <= 300000 + StringUtils.parseLong(latestCreateTime))) {
                    op.withValue("show_time", "false");
                } else {
                    op.withValue("show_time", "true");
                }
            } catch (Exception e) {
                L.warn(e);
                op.withValue("show_time", "false");
            }
            ops.add(op.build());
            c.getContentResolver().applyBatch("com.netease.huatian.provider", ops);
        } catch (Exception e) {
            L.warn(e);
        }
        // The count is compared with exactly 30, so the reminder is written when the 30th stored
        // row for this friend arrives, placed 2 ms after the newest row.
        if (getMessageCount(c, user.id) == 30) {
            String userId = user.id;
            sendQaGameReminder(c, userId, getRealLatestMessageCreateTime(c, userId));
        }
    }

    /**
     * Handles one page of history. Pay-unlock info is dispatched when the code is "1", and the
     * first page (cursor "0") goes to the load watcher. The page is stored and the has-more flag
     * is updated. Returns 2 when done and 1 on any exception, which also clears has-more.
     */
    public static int insertPeachMessages(Context context, String responseJson, String userId, String cursor) {
        try {
            JSONMsgList jsonMsgList = GsonUtil.fromJson(responseJson, JSONMsgList.class);
            if (!(jsonMsgList == null || !"1".equals(jsonMsgList.code) || jsonMsgList.payUnlock == null)) {
                ConversationLoadWatcher.getInstance().dispatchPayUnlockInfoLoaded(jsonMsgList.payUnlock, jsonMsgList.balance, userId);
            }
            if ("0".equals(cursor)) {
                ConversationLoadWatcher.getInstance().dispatchMsgListLoaded(jsonMsgList);
            }
            insertMsgToDataBase(context, userId, cursor, jsonMsgList);
            // A page that fails to parse (null) still reaches insertMsgToDataBase, which ignores
            // null, and counts as 0 items, so has-more becomes false.
            int count = (jsonMsgList == null || jsonMsgList.messages == null) ? 0 : jsonMsgList.messages.size();
            // The threshold is fixed at 20 whatever pageSize was requested. Example: 20 items
            // gives true, 19 gives false.
            boolean hasMore = count >= 20;
            ConversationHelper.setHasMore(userId, hasMore);
            if (L.isDebug) {
                L.debug("MessageHelper", "method->insertPeachMessagesToDB hasMore : " + hasMore);
            }
            return 2;
        } catch (Exception e) {
            ConversationHelper.setHasMore(userId, false);
            L.error("MessageHelper", "insertPeachMessagesToDB exception: " + e);
            return 1;
        }
    }

    public static Uri insertMessage(Context cnt, String content, MessageSender.MessageInfo info, Long rightNow) {
        // Always stores the row as the user's own outgoing message. Types in the second switch of
        // insertMessageToDatabase still become "unread" without from_me.
        return insertMessageToDatabase(cnt, content, info, rightNow, true);
    }

    /**
     * The first switch picks which content columns are filled for each type. The second picks the
     * state: types 30, 32, 34, 35 and 36 are stored "unread" with no from_me even when fromMe is
     * true, while other outgoing rows get from_me "true" and state "send". Returns the new row's
     * uri from the provider.
     */
    public static Uri insertMessageToDatabase(Context cnt, String content, MessageSender.MessageInfo info, Long rightNow, boolean fromMe) {
        ContentValues values = new ContentValues();
        L.debug("MessageHelper", "method->insertMessageToDatabase mType" + info.messageType);
        switch (info.messageType) {
            case 0:
                // Only type 0 takes the content argument. The other types read their text from
                // info.content, and type 33 stores info.extra in config with no content.
                values.put("content", content);
                break;
            case 7:
                values.put("longitude", info.longitude);
                values.put("latitude", info.latitude);
                values.put("address", info.address);
                values.put("content", info.content);
                break;
            case 8:
                values.put("voice_msg_id", info.voiceMsgId);
                values.put("voice_time", Integer.valueOf(info.voiceTime));
                values.put("content", info.content);
                break;
            case 9:
                values.put("image_path", info.imagePath);
                values.put("content", info.content);
                break;
            case 13:
            case 32:
            case 35:
            case 36:
                values.put("content", info.content);
                break;
            case 33:
                values.put("config", info.extra);
                break;
            default:
                break;
        }
        switch (info.messageType) {
            case 30:
            case 32:
            case 34:
            case 35:
            case 36:
                values.put("comfirmed", "unread");
                break;
            default:
                if (fromMe) {
                    values.put("from_me", "true");
                    values.put("comfirmed", "send");
                } else {
                    values.put("comfirmed", "unread");
                }
                break;
        }
        values.put("friend_id", info.targetUserId);
        values.put("my_id", "" + Utils.getSessionToken(cnt));
        values.put("type", String.valueOf(info.messageType));
        // A rightNow that is null or at most 10 counts as "no time given". The row then takes the
        // later of the latest stored time plus 1 and the current clock. Example: latest 5000 and
        // clock 4000 gives 5001, so the new row still sorts last.
        if (rightNow == null || rightNow <= 10L) {
            rightNow = Math.max(StringUtils.parseLong(getRealLatestMessageCreateTime(cnt, info.targetUserId)) + 1L, Calendar.getInstance().getTime().getTime());
        }
        L.debug("MessageHelper", "method->insertMessageToDatabase createtime" + rightNow);
        values.put("create_time", rightNow);
        return cnt.getContentResolver().insert(HuatianContentProvider.MessageTableColumns.messageListUri, values);
    }

    /**
     * Inserts or updates the summary row for one message. message/admin rows are keyed on (id,
     * myId), digg/heed rows on (type, myId). Done under the ConversationTableLock class monitor so
     * that reading unread and payType and writing them back does not interleave with other code
     * holding that lock.
     */
    private static void updateMsgToConversation(Context c, String[] msgInfos, boolean needCalExistUnread) {
        String[] conversationKeys = new String[]{"richContent", "lastTime", "userIsOnline", "type", "unread", "name", "id", "avatar", "vipType", "payType", "lock_content", "version", "conversation_flag", "message_type", "filter_type", "isCheckZmcredit", "isCheckOccupation", "isCheckVehicle", "isCheckEducation", "isCheckHouse", "creditRating", "intimacy", "intimacy_switch"};
        String where;
        String[] whereArgs;
        if (Utils.isStringEqualSafe(msgInfos[3], "message") || Utils.isStringEqualSafe(msgInfos[3], "admin")) {
            where = "id=? and myId=?";
            whereArgs = new String[]{msgInfos[6], Utils.getSessionToken(c)};
        } else if (Utils.isStringEqualSafe(msgInfos[3], "digg") || Utils.isStringEqualSafe(msgInfos[3], "heed")) {
            where = "type=? and myId=?";
            whereArgs = new String[]{msgInfos[3], Utils.getSessionToken(c)};
        } else {
            where = null;
            // For any other conversation type the selection is null, so both the query and the
            // update below are not filtered. Whether any row exists in the whole table decides
            // update versus insert.
            whereArgs = null;
        }
        synchronized (ConversationTableLock.class) {
            int unread;
            int payType;
            ContentResolver contentResolver = c.getContentResolver();
            Uri uri = HuatianContentProvider.ConversationTableColumns.conversationListUri;
            Cursor cursor = SensitiveWrapper.query(contentResolver, uri, null, where, whereArgs, null, "com/netease/huatian/module/conversation/MessageHelper.class:insertMsgToConversation:(Landroid/content/Context;[Ljava/lang/String;Z)V");
            if (cursor != null && cursor.moveToFirst()) {
                // The existing unread count and payType are read first, because the new values are
                // derived from them rather than taken from msgInfos[4].
                unread = cursor.getInt(cursor.getColumnIndex("unread"));
                payType = cursor.getInt(cursor.getColumnIndex("payType"));
            } else {
                unread = 0;
                payType = 0;
            }
            // payType bits accumulate with OR. Example: stored 2 and incoming 1 gives 3. Nothing
            // here clears a bit. Every shown caller fills slot 9 from String.valueOf of an int or
            // "0", so parseInt sees a number.
            int pushPayType = Integer.parseInt(msgInfos[9]);
            int resultPayType = pushPayType | payType;
            L.debug("MessageHelper", "pushPayType: " + pushPayType + " result payType: " + resultPayType + " existPayType: " + payType + " MessageType: " + msgInfos[3]);
            // true adds one to the stored unread count. false keeps it unchanged, so a brand-new
            // row with false starts at 0.
            if (needCalExistUnread) {
                unread++;
            }
            ContentValues values;
            if (!Utils.isStringEqualSafe(msgInfos[3], "message") && !Utils.isStringEqualSafe(msgInfos[3], "admin")) {
                // For types other than message/admin, the "name" column (slot 5) gets a localized
                // count text: the praise string for digg, the like string otherwise, each
                // formatted with the unread count. addTrendRemind gets "". Only 15 values are
                // supplied, matching keys up to filter_type.
                String richcontent = StringUtils.isEqual(msgInfos[3], "addTrendRemind") ? ""
                        : c.getString(StringUtils.isEqual(msgInfos[3], "digg") ? R.string.praise_name : R.string.like_name, Integer.valueOf(unread));
                values = BaseContentProvider.toContentValues(conversationKeys, new String[]{"", msgInfos[1], "0", msgInfos[3], String.valueOf(unread), richcontent, "", "", msgInfos[8], "0", msgInfos[10], msgInfos[11], msgInfos[12], msgInfos[13], msgInfos[14]});
            } else {
                values = BaseContentProvider.toContentValues(conversationKeys, new String[]{msgInfos[0], msgInfos[1], msgInfos[2], msgInfos[3], String.valueOf(unread), msgInfos[5], msgInfos[6], msgInfos[7], msgInfos[8], String.valueOf(resultPayType), msgInfos[10], msgInfos[11], msgInfos[12], msgInfos[13], msgInfos[14], msgInfos[15], msgInfos[16], msgInfos[17], msgInfos[18], msgInfos[19], msgInfos[20], msgInfos[21], msgInfos[22]});
            }
            values.put("myId", Utils.getSessionToken(c));
            // The cursor is checked again to choose update or insert. A new row starts with isTop
            // 0, so a new conversation is not pinned.
            if (cursor != null && cursor.moveToFirst()) {
                c.getContentResolver().update(uri, values, where, whereArgs);
            } else {
                values.put("isTop", Integer.valueOf(0));
                c.getContentResolver().insert(uri, values);
            }
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * Ignores a null list or a missing withUser. An empty first page (cursor "0") deletes the
     * friend's "success" and "read" rows so the local list matches the empty server history, while
     * rows in other states stay. Otherwise each item becomes an insert or update operation, the
     * batch is applied, the friend is marked as loaded, and lastGiftEffect is forwarded.
     * Exceptions are logged only.
     */
    public static void insertMsgToDataBase(Context cx, String friendId, String cursor, JSONMsgList jsonMsgList) {
        if (jsonMsgList != null) {
            JSONUser user = jsonMsgList.withUser;
            if (user != null) {
                try {
                    // The avatar data in the head view is cached before any message work, so it is
                    // stored even when the page has no messages.
                    saveHeadViewData(user);
                    ArrayList<JSONMsgList.JSONMsgItem> messages = jsonMsgList.messages;
                    int size = messages == null ? 0 : messages.size();
                    if (size < 1 && "0".equals(cursor)) {
                        deleteConfirmedMessages(cx, user);
                        return;
                    }
                    if (size == 0) {
                        return;
                    }
                    ArrayList<ContentProviderOperation> ops = buildInsertOperations(cx, user, messages);
                    ContentProviderResult[] result = cx.getContentResolver().applyBatch("com.netease.huatian.provider", ops);
                    if (L.isDebug) {
                        if (result != null && result.length != 0) {
                            L.debug("MessageHelper", "method->insertMsgToDataBase result row: " + result.length);
                        } else {
                            L.debug("MessageHelper", "method->insertMsgToDataBase, result row is 0");
                        }
                    }
                    ConversationHelper.setMessageLoaded(friendId, true);
                    SFBridgeManager.send(1050, jsonMsgList.lastGiftEffect);
                } catch (Exception e) {
                    L.warn(e);
                }
            }
        }
    }

    /**
     * Carries the last shown timestamp from item to item, starting at 0, so the first new item
     * shows its time unless its type is silent. Example: 1,000,000 shows; 1,100,000 does not (gap
     * 100,000 from 1,000,000); 1,350,000 shows (gap 350,000). If items come newest first, every
     * gap after the first is negative, so only the first shows a time.
     */
    @NonNull
    private static ArrayList<ContentProviderOperation> buildInsertOperations(Context cx, JSONUser jsonUser, ArrayList<JSONMsgList.JSONMsgItem> items) throws JSONException {
        int i = 0;
        int size = items == null ? 0 : items.size();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        if (items != null && items.size() != 0) {
            long latestCreateTime = 0L;
            for (; i < size; i++) {
                latestCreateTime = buildInsertOperation(cx, jsonUser, latestCreateTime, ops, items.get(i).message);
            }
        }
        return ops;
    }

    /**
     * Counts every stored row for this friend and account, whatever its state or type. Returns 0
     * when the query yields no cursor.
     */
    public static int getMessageCount(Context cnt, String user_id) {
        int count = 0;
        String[] whereArgs = new String[]{user_id, "" + Utils.getSessionToken(cnt)};
        String[] columns = new String[]{"create_time"};
        Cursor cursor = SensitiveWrapper.query(cnt.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, columns, "friend_id=? And my_id =? ", whereArgs, null, "com/netease/huatian/module/conversation/MessageHelper.class:getMessageCount:(Landroid/content/Context;Ljava/lang/String;)I");
        if (cursor != null) {
            count = cursor.getCount();
            IOUtils.closeQuietly(cursor);
        }
        return count;
    }

    /**
     * Writes a type 32 row holding the reminder text from resources, timed 2 ms after the given
     * time so it sorts right after that message. It goes through insertMessage, so the row is
     * stored "unread" without from_me.
     */
    public static void sendQaGameReminder(Context mContext, String userId, String time) {
        MessageSender.MessageInfo info = new MessageSender.MessageInfo();
        info.messageType = 32;
        info.targetUserId = userId;
        info.content = mContext.getString(R.string.qa_game_reminder);
        long longtime = StringUtils.parseLong(time);
        long reminderTime = StringUtils.parseLong(time) + 2L;
        L.debug(MessageHelper.class, "xie createtime" + time + "     " + longtime + "  " + reminderTime);
        insertMessage(mContext, null, info, StringUtils.parseLong(time) + 2L);
    }

    /**
     * Scans the friend's rows newest first and stops at the first row whose from_me is "false";
     * sum counts the rows passed before that. A tag row is added only when the scan finds no such
     * row, at least one row exists, the friend is not the own account, and the friend is neither
     * of the two fixed ids.
     */
    private static void insertTagsMessage(Context cnt, String affter_create_time, String friend_id) {
        String[] whereArgs = new String[]{friend_id, Utils.getSessionToken(cnt)};
        Cursor cursor = SensitiveWrapper.query(cnt.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, null, "friend_id=? and my_id=?", whereArgs, "create_time desc", "com/netease/huatian/module/conversation/MessageHelper.class:insertTagsValue:(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)V");
        boolean from_me = false;
        int sum = 0;
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                if (Utils.isStringEqualSafe(cursor.getString(cursor.getColumnIndex("from_me")), "false")) {
                    from_me = true;
                    break;
                }
                sum++;
            }
            IOUtils.closeQuietly(cursor);
        }
        // only when the latest messages were all sent by me
        if (sum > 0 && !from_me && !TextUtils.equals(friend_id, Utils.getSessionToken(cnt)) && !Utils.isStringEqualSafe(friend_id, "2469563244737120783") && !Utils.isStringEqualSafe(friend_id, "1398972104992685069")) {
            // The type 30 row gets the given create time plus 1 so it sorts just after that
            // message. Its uri is then used to update the conversation's config on the server side
            // of MessageDataApi.
            MessageSender.MessageInfo info = new MessageSender.MessageInfo();
            info.messageType = 30;
            info.targetUserId = friend_id;
            Uri insetMeUri = insertMessage(cnt, null, info, StringUtils.parseLong(affter_create_time) + 1L);
            if (insetMeUri != null) {
                MessageDataApi.updateConversationConfig(cnt, friend_id, insetMeUri);
            }
        }
    }

    /**
     * Types 41, 43 and 44 never show a timestamp, and 37 only hides it when sent by the user.
     * Every show_time decision in this class goes through this check.
     */
    private static boolean isSilentMessageType(String type, boolean fromMe) {
        return "41".equals(type) || "43".equals(type) || (fromMe && "37".equals(type)) || "44".equals(type);
    }

    /**
     * Requests one page of the message flow with the friend id, cursor, page size and token. An
     * empty reply clears has-more and returns 1. Otherwise it returns the result of
     * insertPeachMessages: 2 when stored, 1 on failure.
     */
    public static Integer getMessageFlowFromNet(Context context, String withUserId, String cursor, int pageSize) {
        L.debug("MessageHelper", "getMessageFlowFromNet friendId: " + withUserId + " timeline: " + cursor + " pageSize: " + pageSize);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("withUserId", withUserId));
        params.add(new BasicNameValuePair("cursor", cursor));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        String responseJSONString = HttpUtils.postFormLegacy(context, ApiUrls.MESSAGE_FLOW, params);
        if (TextUtils.isEmpty(responseJSONString)) {
            ConversationHelper.setHasMore(withUserId, false);
            return 1;
        }
        return insertPeachMessages(context, responseJSONString, withUserId, cursor);
    }

    /**
     * Collects image urls of type 9 rows for this friend. Own messages prefer the local image_path
     * and fall back to the first entry of the image_url JSON array; received ones use only that
     * array. Rows come newest first and each is added at index 0, so rows C, B, A end up as A, B,
     * C, oldest first. Rows with no url are skipped.
     */
    public static ArrayList<Map<String, Object>> getMessagePhotoList(Context cnt, String friend_id) {
        ContentResolver cr = cnt.getContentResolver();
        String[] whereArgs = new String[]{"9", friend_id, "" + Utils.getSessionToken(cnt)};
        Cursor cursor = SensitiveWrapper.query(cr, HuatianContentProvider.MessageTableColumns.messageListUri, null, "type=? and friend_id=? and my_id=?", whereArgs, "create_time desc", "com/netease/huatian/module/conversation/MessageHelper.class:getMessagePhotoList:(Landroid/content/Context;Ljava/lang/String;)Ljava/util/ArrayList;");
        ArrayList<Map<String, Object>> lists = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String picurl;
                if (Utils.isStringEqualSafe(cursor.getString(cursor.getColumnIndex("from_me")), "true")) {
                    picurl = cursor.getString(cursor.getColumnIndex("image_path"));
                    if (Utils.isBlank(picurl)) {
                        picurl = JsonUtils.getStringAt(JsonUtils.toJSONArray(cursor.getString(cursor.getColumnIndex("image_url"))), 0);
                    }
                } else {
                    picurl = JsonUtils.getStringAt(JsonUtils.toJSONArray(cursor.getString(cursor.getColumnIndex("image_url"))), 0);
                }
                if (picurl != null) {
                    Map<String, Object> imgitem = new HashMap<>();
                    imgitem.put("url", picurl);
                    lists.add(0, imgitem);
                }
            }
        }
        IOUtils.closeQuietly(cursor);
        int temp_i = lists.size();
        L.debug(MessageHelper.class, "xie image size" + temp_i);
        return lists;
    }

    /**
     * Finds the earliest received voice row (type 8) after the given time whose voice_state is 0
     * or -1. When that row is locked, it returns null instead of moving on to a later one, which
     * stops a chain of automatic playback. On a match, the same audioInfo object is filled in and
     * returned.
     */
    public static AudioManager.AudioInfo getNextUnreadVoice(Context context, AudioManager.AudioInfo audioInfo) {
        String[] whereArgs = new String[]{audioInfo.friendId, Utils.getSessionToken(context), audioInfo.createTime};
        Cursor cursor = SensitiveWrapper.query(context.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, null, "friend_id=? and my_id=? and create_time>? and from_me='false' and (voice_state=0 or voice_state=-1) and type='8'", whereArgs, "create_time asc", "com/netease/huatian/module/conversation/MessageHelper.class:getNextUnread:(Landroid/content/Context;Lcom/netease/huatian/module/conversation/AudioManager$AudioInfo;)Lcom/netease/huatian/module/conversation/AudioManager$AudioInfo;");
        if (cursor != null && cursor.moveToFirst()) {
            int flag = cursor.getInt(cursor.getColumnIndex("msg_flag"));
            int version = cursor.getInt(cursor.getColumnIndex("msg_version"));
            // locked voice message
            if (flag == 0 && version == 1) {
                IOUtils.closeQuietly(cursor);
                return null;
            }
            audioInfo.rowId = cursor.getInt(cursor.getColumnIndex("_id"));
            audioInfo.friendId = cursor.getString(cursor.getColumnIndex("friend_id"));
            audioInfo.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
            audioInfo.messageId = cursor.getString(cursor.getColumnIndex("message_id"));
            audioInfo.voiceMsgId = cursor.getString(cursor.getColumnIndex("voice_msg_id"));
            audioInfo.unread = true;
            IOUtils.closeQuietly(cursor);
            return audioInfo;
        }
        IOUtils.closeQuietly(cursor);
        return null;
    }

    /**
     * The toast is shown before the update and whatever its result. The filter is on the account
     * and friend id, so only that conversation row changes.
     */
    public static void setConversationTop(Context context, String id, boolean isTop) {
        String[] whereArgs = new String[]{Utils.getSessionToken(), id};
        ContentValues values = new ContentValues();
        values.put("isTop", Integer.valueOf(isTop ? 1 : 0));
        if (isTop) {
            CustomToast.showThrottledShortToast(context, R.string.top_message_success);
        } else {
            CustomToast.showThrottledShortToast(context, R.string.cancel_top_message_success);
        }
        context.getContentResolver().update(HuatianContentProvider.ConversationTableColumns.conversationListUri, values, "myId=? and id=?", whereArgs);
    }

    private static boolean isTipMessageType(String type) {
        return "43".equals(type) || "44".equals(type);
    }

    /**
     * Sets conversation_flag to 1 on all of the account's conversation rows except the types
     * "driftBottleInNotice" and "heed".
     */
    public static void resetConversationFlags(Context context) {
        String whereStr = "myId=? and type<>? and type !=? ";
        String[] whereArgs = new String[]{"" + Utils.getSessionToken(context), "driftBottleInNotice", "heed"};
        ContentValues values = BaseContentProvider.toContentValues(new String[]{"conversation_flag"}, new String[]{"1"});
        context.getContentResolver().update(HuatianContentProvider.ConversationTableColumns.conversationListUri, values, whereStr, whereArgs);
    }

    /**
     * Unlike latestMessageCreateTime, this looks at every row for the friend regardless of
     * show_time or type, so it gives the true newest create_time, or null when there are none.
     */
    public static String getRealLatestMessageCreateTime(Context cnt, String user_id) {
        String[] whereArgs = new String[]{user_id, "" + Utils.getSessionToken(cnt)};
        String[] columns = new String[]{"create_time"};
        Cursor cursor = SensitiveWrapper.query(cnt.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, columns, "friend_id=? And my_id =? ", whereArgs, "create_time desc", "com/netease/huatian/module/conversation/MessageHelper.class:getRealLatestMessageCreateTime:(Landroid/content/Context;Ljava/lang/String;)Ljava/lang/String;");
        String lastTime = null;
        if (cursor != null && cursor.moveToFirst()) {
            lastTime = cursor.getString(cursor.getColumnIndex("create_time"));
        }
        IOUtils.closeQuietly(cursor);
        return lastTime;
    }

    /**
     * Puts a row back into the "send" state with upload progress 0, selected by row id, so it can
     * be uploaded again.
     */
    public static void resetMessageSendState(Context context, long rowId) {
        ContentValues values = new ContentValues();
        values.put("comfirmed", "send");
        values.put("image_progress", Integer.valueOf(0));
        String[] whereArgs = new String[]{"" + rowId};
        context.getContentResolver().update(HuatianContentProvider.MessageTableColumns.messageListUri, values, "_id=?", whereArgs);
    }

    /**
     * Removes only the friend's rows in the "success" or "read" state. Rows that are unread,
     * sending or failed survive an empty server page.
     */
    private static void deleteConfirmedMessages(Context cnt, JSONUser user) {
        String[] whereArgs = new String[]{"success", "read", user.id, "" + Utils.getSessionToken(cnt)};
        cnt.getContentResolver().delete(HuatianContentProvider.MessageTableColumns.messageListUri, "(comfirmed=? or comfirmed=?) and friend_id=? and my_id=?", whereArgs);
    }

    public static void updateConversationName(Context context, String id, String name) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", name);
        String whereStr = "id=? and myId=?";
        String[] whereArgs = new String[]{id, Utils.getSessionToken()};
        cr.update(HuatianContentProvider.ConversationTableColumns.conversationListUri, values, whereStr, whereArgs);
    }

    private static boolean isSimpleFlagType(String type) {
        return "1".equals(type) || "0".equals(type);
    }

    /**
     * Builds the audio url from the voice id, token and friend id, appended as is. Only the part
     * without the query string is logged.
     */
    public static String buildAudioMsgUrl(String voice_msg_id, String user_id) {
        String url = ApiUrls.AUDIO_MSG + "/" + voice_msg_id + "?access_token=" + Utils.getUserId() + "&withUserId=" + user_id;
        L.debug(MessageHelper.class, "audio MsgUrlurl " + ApiUrls.AUDIO_MSG + "/" + voice_msg_id);
        return url;
    }

    /**
     * Returns false when the conversation row is missing, and true only when isTop is exactly 1.
     */
    public static boolean isTopConversation(Context context, String friendId) {
        String[] whereArgs = new String[]{Utils.getSessionToken(), friendId};
        String[] columns = new String[]{"isTop"};
        Cursor cursor = SensitiveWrapper.query(context.getContentResolver(), HuatianContentProvider.ConversationTableColumns.conversationListUri, columns, "myId=? and id=?", whereArgs, null, "com/netease/huatian/module/conversation/MessageHelper.class:isTopConversation:(Landroid/content/Context;Ljava/lang/String;)Z");
        if (cursor != null && cursor.moveToFirst()) {
            int isTop = cursor.getInt(cursor.getColumnIndex("isTop"));
            IOUtils.closeQuietly(cursor);
            return isTop == 1;
        }
        IOUtils.closeQuietly(cursor);
        return false;
    }

    public static void reportTransparentMessageType(String type) {
        // Same report as reportTransparentMessage, with an empty sender id.
        reportTransparentMessage(type, "");
    }

    /**
     * The event is labelled "transparent", and the sender goes into the fromUid field.
     */
    public static void reportTransparentMessage(String type, String fromUid) {
        NGPushStaticElkBean bean = new NGPushStaticElkBean("transparent");
        bean.setMsgType(type);
        bean.setFromUid(fromUid);
        SendStatistic.reportPushStatistic("push_recv_msg", bean);
    }

    /**
     * The event is labelled "notify", and the sender id goes into the extra field rather than
     * fromUid.
     */
    public static void reportNotifyStatistic(String type, String fromUid) {
        NGPushStaticElkBean bean = new NGPushStaticElkBean("notify");
        bean.setMsgType(type);
        bean.setExtra(fromUid);
        SendStatistic.reportPushStatistic("push_recv_msg", bean);
    }

    /**
     * Deletes all of the friend's rows for the current account and returns how many were removed.
     * A null context or friend id deletes nothing and returns 0.
     */
    public static int deleteMessagesByFriend(Context context, String friendId) {
        if (friendId != null && context != null) {
            return context.getContentResolver().delete(HuatianContentProvider.MessageTableColumns.messageListUri, "friend_id=? and my_id=?", new String[]{friendId, "" + Utils.getSessionToken(context)});
        }
        return 0;
    }

    /**
     * Posts the purchase and lets the shared parser react to error replies first. Each listed key
     * is passed with the default at the same position in the second array, and paperId defaults to
     * productId. Returns null for an empty reply or invalid JSON.
     */
    public static HashMap<String, Object> buyPaper(Context context, String productId) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        pairs.add(new BasicNameValuePair("productId", productId));
        String responseJSONString = HttpUtils.postFormLegacy(context, ApiUrls.BUY_PAPER, pairs);
        L.debug(MessageHelper.class, "buyPaper result=" + responseJSONString);
        ResultParser.handleErrorResponse(context, responseJSONString);
        if (!TextUtils.isEmpty(responseJSONString)) {
            try {
                HashMap<String, Object> hashMap = new HashMap<>();
                JsonUtils.fillMap(new JSONObject(responseJSONString), hashMap, new String[]{"code", "status", "debt", "paperId", "apiErrorMessage", "productName", "productPrice", "balance", "dealId"}, new Object[]{-1, -1, "", productId, "", "", "", "", ""});
                return hashMap;
            } catch (JSONException e) {
                L.error(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Works like buyPaper and also passes toUserId. When the reply's status is 1, the message it
     * carries is stored locally through saveMessageFromJson before the map is returned.
     */
    public static HashMap<String, Object> presendPaper(Context context, String productId, String toUserId) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        pairs.add(new BasicNameValuePair("productId", productId));
        pairs.add(new BasicNameValuePair("toUserId", toUserId));
        String responseJSONString = HttpUtils.postFormLegacy(context, ApiUrls.PRESEND_PAPER, pairs);
        L.debug(MessageHelper.class, "presendPaper result=" + responseJSONString);
        ResultParser.handleErrorResponse(context, responseJSONString);
        if (!TextUtils.isEmpty(responseJSONString)) {
            try {
                HashMap<String, Object> hashMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject(responseJSONString);
                JsonUtils.fillMap(jsonObject, hashMap, new String[]{"code", "status", "debt", "paperId", "toUserId", "apiErrorMessage", "productName", "productPrice", "balance", "dealId"}, new Object[]{-1, -1, "", productId, toUserId, "", "", "", "", ""});
                if (JsonUtils.optInt(jsonObject, "status", -1) == 1) {
                    saveMessageFromJson(context, responseJSONString);
                }
                return hashMap;
            } catch (JSONException e) {
                L.error(e);
                return null;
            }
        }
        return null;
    }

    public static int deleteMessageById(Context c, int messageId) {
        // Deletes by local row id, without checking friend or account.
        return c.getContentResolver().delete(HuatianContentProvider.MessageTableColumns.messageListUri, "_id=?", new String[]{"" + messageId});
    }

    public static int deleteMessagesByType(Context c, int type, String friendId) {
        // Deletes every row of one type for one friend and account, and returns the count.
        return c.getContentResolver().delete(HuatianContentProvider.MessageTableColumns.messageListUri, "type=?  and friend_id=? and my_id=?", new String[]{"" + type, friendId, "" + Utils.getSessionToken(c)});
    }

    /**
     * Blanks securityInfo on rows holding either avatar-upload prompt, which is the kind of text
     * the 598 branch of sendMessageWithApi writes.
     */
    public static void clearAvatarSecurityInfo(Context context) {
        ContentValues values = new ContentValues();
        values.put("securityInfo", "");
        String where = "securityInfo=? OR securityInfo= ?";
        String[] whereArgs = new String[]{context.getString(R.string.upload_true_avatar_new), context.getString(R.string.upload_true_avatar)};
        context.getContentResolver().update(HuatianContentProvider.MessageTableColumns.messageListUri, values, where, whereArgs);
    }

    /**
     * Prepares the notification text, then hands everything to Notifier. A null or empty message
     * skips the text cleanup and is passed on unchanged.
     */
    public static void notifyPushMessage(Context context, String message, String id, String name, JSONPushContentBean pushContentBean) {
        if (!TextUtils.isEmpty(message)) {
            // The pattern matches a bracketed token made of word characters, an underscore and one
            // or more CJK characters in the range U+4E00 to U+9FA5. That token and the literal
            // "nn_Hi" are both replaced by the same fixed placeholder before emoji are turned into
            // text.
            message = TextSpanEngine.getInstance(context).emojiToText(message.replaceAll("\\[\\w+_[一-龥]+\\]", "[贴纸]").replaceAll("nn_Hi", "[贴纸]"));
        }
        new Notifier(context).onPushReceived(id, name, message, pushContentBean);
    }

    /**
     * When a row with this message id already exists for the friend and account, an update
     * operation is added only if something changed, and latestCreateTime is returned unchanged.
     * Otherwise an insert operation is added with show_time from the five-minute rule, and the
     * time it returns is the new baseline for the next message.
     */
    public static long buildInsertOperation(Context cx, JSONUser jsonUser, long latestCreateTime, ArrayList<ContentProviderOperation> ops, JSONMessage jsonMessage) throws JSONException {
        boolean showTime = false;
        String[] whereArgs = new String[]{jsonMessage.id, jsonUser.id, Utils.getSessionToken(cx)};
        Cursor cursor = SensitiveWrapper.query(cx.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, null, "message_id=? and friend_id=? and my_id=?", whereArgs, null, "com/netease/huatian/module/conversation/MessageHelper.class:createInsertMsgOperation:(Landroid/content/Context;Lcom/netease/huatian/jsonbean/JSONUser;JLjava/util/ArrayList;Lcom/netease/huatian/jsonbean/JSONMessage;)J");
        if (cursor != null && cursor.moveToFirst()) {
            L.debug("MessageHelper", "method->createInsertMsgOperation msg exist messageId: " + jsonMessage.id);
            ContentProviderOperation op = buildUpdateOperation(jsonMessage, "message_id=? and friend_id=? and my_id=?", whereArgs, cursor);
            if (op != null) {
                ops.add(op);
            }
            IOUtils.closeQuietly(cursor);
            return latestCreateTime;
        }
        L.debug("MessageHelper", "method->createInsertMsgOperation msg not exist messageId: " + jsonMessage.id);
        IOUtils.closeQuietly(cursor);
        long currentMsgCreateTime = StringUtils.parseLong(jsonMessage.createdTime);
        // The time is shown when the type is not silent and the gap is over 300000 ms or no
        // baseline exists. Otherwise the baseline is returned unchanged, so the gap is always
        // measured from the last shown time, not from the previous message.
        if (!isSilentMessageType(jsonMessage.type, jsonMessage.isFromUserLoginUser) && (currentMsgCreateTime - latestCreateTime > 300000L || latestCreateTime == 0L)) {
            showTime = true;
        } else {
            currentMsgCreateTime = latestCreateTime;
        }
        ContentProviderOperation.Builder builder = buildMessageOperation(cx, jsonUser, jsonMessage, null);
        if (showTime) {
            builder.withValue("show_time", "true");
        } else {
            builder.withValue("show_time", "false");
        }
        ops.add(builder.build());
        return currentMsgCreateTime;
    }

    /**
     * Returns {intimacy, intimacy_switch} from the conversation row, or {0, 0} when the row is
     * missing.
     */
    private static int[] getIntimacyAndSwitch(Context context, String friendId) {
        String[] columns = new String[]{"intimacy", "intimacy_switch"};
        String[] whereArgs = new String[]{friendId, Utils.getSessionToken()};
        int[] finalResult = new int[]{0, 0};
        Cursor cursor = SensitiveWrapper.query(context.getContentResolver(), HuatianContentProvider.ConversationTableColumns.conversationListUri, columns, "id=? and myId=?", whereArgs, null, "com/netease/huatian/module/conversation/MessageHelper.class:getIntimacyAndSwitch:(Landroid/content/Context;Ljava/lang/String;)[I");
        if (cursor != null && cursor.moveToFirst()) {
            finalResult[0] = cursor.getInt(cursor.getColumnIndex("intimacy"));
            finalResult[1] = cursor.getInt(cursor.getColumnIndex("intimacy_switch"));
        }
        IOUtils.closeQuietly(cursor);
        return finalResult;
    }

    /**
     * Caches avatar, frame and sex for the user's head view. A null user is only logged.
     */
    private static void saveHeadViewData(JSONUser jsonUser) {
        if (jsonUser != null) {
            HeadDataMonitorHelper.getInstance().saveDefaultHeadViewBean(jsonUser.id, jsonUser.avatar, jsonUser.avatarBox, jsonUser.sex);
        } else {
            L.error("MessageHelper", " method->saveHeadViewData error jsonUser: null");
        }
    }

    /**
     * Type 13 at version one decrypts lockContent and reads its "tagUrl" field. Other type 13
     * messages use the plain tagUrl field. Type 12 always returns the plain field, and every other
     * type returns "".
     */
    private static String getTagUrl(@NonNull JSONMessage jsonMessage) {
        String tagUrl = "";
        if ("13".equals(jsonMessage.type)) {
            if (MessageUtils.isVersionOne(jsonMessage)) {
                if (TextUtils.isEmpty(jsonMessage.lockContent)) {
                    return "";
                }
                try {
                    String decodeContent = RsaUtil.decryptString(jsonMessage.lockContent);
                    tagUrl = new JSONObject(decodeContent).getString("tagUrl");
                    L.debug("MessageHelper", "type: " + jsonMessage.type + " decodeContent: " + decodeContent);
                } catch (Exception e) {
                    // tagUrl stays empty when the locked content can't be decoded
                }
            } else {
                tagUrl = jsonMessage.tagUrl;
            }
        }
        return "12".equals(jsonMessage.type) ? jsonMessage.tagUrl : tagUrl;
    }

    /**
     * Builds an update only for columns that differ from the stored row: lock state and content
     * when msg_flag or msg_version changed, tip and related info for tip types, topic columns for
     * types 0 and 1 with trend info, and the read state. Returns null when nothing changed, so no
     * empty update enters the batch.
     */
    private static ContentProviderOperation buildUpdateOperation(JSONMessage jsonMessage, String where, String[] whereArgs, Cursor cursor) {
        ContentProviderOperation.Builder updateOp = ContentProviderOperation.newUpdate(HuatianContentProvider.MessageTableColumns.messageListUri).withSelection(where, whereArgs);
        int flag = cursor.getInt(cursor.getColumnIndex("msg_flag"));
        int version = cursor.getInt(cursor.getColumnIndex("msg_version"));
        boolean fakeOp = true;
        if (!(flag == jsonMessage.unlocked && version == jsonMessage.version)) {
            updateOp.withValue("msg_flag", jsonMessage.unlocked);
            updateOp.withValue("content", TextUtils.isEmpty(jsonMessage.newRichContent) ? jsonMessage.richContent : jsonMessage.newRichContent);
            updateOp.withValue("lock_content", jsonMessage.lockContent);
            updateOp.withValue("msg_version", jsonMessage.version);
            fakeOp = false;
        }
        if (isTipMessageType(jsonMessage.type)) {
            updateOp.withValue("tip", jsonMessage.tip);
            updateOp.withValue("relatedInfo", GsonUtil.toJsonOrEmpty(jsonMessage.relatedInfo));
            fakeOp = false;
        } else if (isSimpleFlagType(jsonMessage.type) && jsonMessage.trendInfo != null) {
            updateOp.withValue("contentType", jsonMessage.trendInfo.contentType);
            String commentId = jsonMessage.trendInfo.topicCommentId != null ? jsonMessage.trendInfo.topicCommentId : "";
            String topicTitle = jsonMessage.trendInfo.loveViewId != null ? jsonMessage.trendInfo.loveViewId : "";
            String topicId = jsonMessage.trendInfo.topicId != null ? jsonMessage.trendInfo.topicId : jsonMessage.topicId != null ? jsonMessage.topicId : "";
            updateOp.withValue("topicTitle", topicTitle);
            // With a comment id, topicId is stored as "topicId,commentId", for example "12,34".
            // Without one it is the topic id alone.
            updateOp.withValue("topicId", !TextUtils.isEmpty(commentId) ? topicId + "," + commentId : topicId);
            fakeOp = false;
        }
        String unread;
        if (TextUtils.equals("true", jsonMessage.unread)) {
            unread = "unread";
        } else {
            unread = "read";
        }
        // The server's unread flag decides "unread" or "read". A row in another local state, such
        // as "send", is therefore moved to one of those two.
        if (!unread.equals(cursor.getString(cursor.getColumnIndex("comfirmed")))) {
            updateOp.withValue("comfirmed", unread);
            fakeOp = false;
        }
        return fakeOp ? null : updateOp.build();
    }

    /**
     * Creates an insert when updateMsgUri is null, otherwise an update of that row. It then copies
     * the message and user fields into columns. Derived columns (photo list, content, topic,
     * position, gift) are worked out below, and the builder is returned so callers can add or
     * override values before building.
     */
    @NonNull
    public static ContentProviderOperation.Builder buildMessageOperation(@NonNull Context context, @NonNull JSONUser jsonUser, @NonNull JSONMessage jsonMessage, @Nullable Uri updateMsgUri) throws JSONException {
        ContentProviderOperation.Builder op;
        if (updateMsgUri == null) {
            op = ContentProviderOperation.newInsert(HuatianContentProvider.MessageTableColumns.messageListUri);
        } else {
            op = ContentProviderOperation.newUpdate(updateMsgUri);
        }
        op.withValue("lock_content", jsonMessage.lockContent);
        op.withValue("msg_flag", jsonMessage.unlocked);
        op.withValue("msg_version", jsonMessage.version);
        if (jsonMessage.needToUpdateCreatedTime) {
            op.withValue("create_time", jsonMessage.createdTime);
        }
        op.withValue("animImage", jsonMessage.animImage);
        op.withValue("securityInfo", jsonMessage.securityInfo);
        op.withValue("payType", jsonMessage.payType);
        op.withValue("friend_age", jsonUser.age);
        op.withValue("friend_avatar", jsonUser.avatar);
        op.withValue("friend_id", jsonUser.id);
        op.withValue("friend_name", jsonUser.name);
        op.withValue("vipType", jsonUser.vipType);
        op.withValue("from_me", String.valueOf(jsonMessage.isFromUserLoginUser));
        op.withValue("message_id", jsonMessage.id);
        op.withValue("session_id", jsonMessage.sessionId);
        String photoList = null;
        boolean hasVideo;
        VideoInfo videoInfo = jsonMessage.videoInfo;
        // A video on the message or on its trend stores the cover as a one-element JSON array in
        // photo_list. hasVideo then makes contentType "24" when there is no trend info.
        if (videoInfo != null || (jsonMessage.trendInfo != null && jsonMessage.trendInfo.videoInfo != null)) {
            photoList = "[\"" + (videoInfo == null ? jsonMessage.trendInfo.videoInfo : videoInfo).coverPic + "\"]";
            hasVideo = true;
        } else {
            if (jsonMessage.photoList != null) {
                photoList = GsonUtil.toJson(jsonMessage.photoList);
            }
            hasVideo = false;
        }
        op.withValue("photo_list", photoList);
        op.withValue("comfirmed", TextUtils.equals("true", jsonMessage.unread) ? "unread" : "read");
        op.withValue("type", jsonMessage.type);
        op.withValue("voice_state", 0);
        op.withValue("mark_read", 1);
        String voiceDesc = jsonMessage.voice == null ? "" : jsonMessage.voice.desc;
        String content = getMessageContent(jsonMessage);
        int voiceLength = jsonMessage.voice != null ? jsonMessage.voice.length : 0;
        // A voice message with a description stores its length, a double quote, then the
        // description. Example: length 12 and "hi" gives 12"hi.
        if (StringUtils.isEqual(jsonMessage.type, "8") && StringUtils.isNotEmpty(voiceDesc)) {
            op.withValue("content", voiceLength + "\"" + voiceDesc);
        } else {
            op.withValue("content", content);
        }
        op.withValue("voice_time", voiceLength);
        // voice_msg_id gets the local AAC path built from the message id, for every type and not
        // just voice.
        op.withValue("voice_msg_id", HTUtils.getAacPath(jsonMessage.id));
        op.withValue("my_id", Utils.getSessionToken(context));
        if ("9".equals(jsonMessage.type)) {
            op.withValue("image_url", getPicListJson(jsonMessage));
        }
        op.withValue("tip", jsonMessage.tip);
        // contentType comes from the trend when there is one. Otherwise it is "24" for a video and
        // "" for everything else.
        op.withValue("contentType", jsonMessage.trendInfo == null ? hasVideo ? "24" : "" : jsonMessage.trendInfo.contentType);
        if (jsonMessage.trendInfo != null && jsonMessage.trendInfo.musicInfo != null) {
            op.withValue("music_info", GsonUtil.toJsonOrEmpty(jsonMessage.trendInfo.musicInfo));
        }
        op.withValue("trend_content", jsonMessage.trendInfo == null ? "" : jsonMessage.trendInfo.content);
        op.withValue("trend_id", jsonMessage.trendInfo == null ? "" : jsonMessage.trendInfo.id);
        String trendPhotos;
        if (jsonMessage.trendInfo != null && jsonMessage.trendInfo.photoList != null) {
            trendPhotos = GsonUtil.toJson(jsonMessage.trendInfo.photoList);
        } else {
            trendPhotos = "";
        }
        op.withValue("trend_photos", trendPhotos);
        op.withValue("qaTrend", jsonMessage.trendInfo == null ? "" : jsonMessage.trendInfo.qaTrend);
        op.withValue("qaContent", jsonMessage.trendInfo == null ? "" : jsonMessage.trendInfo.qaContent);
        op.withValue("pic_info_url", jsonMessage.picInfo == null ? "" : jsonMessage.picInfo.url);
        // Type 0 takes its play url from the message itself. Other types take it from picInfo, or
        // "" when that is missing.
        if ("0".equals(jsonMessage.type)) {
            op.withValue("pic_info_play_url", jsonMessage.playUrl);
        } else {
            op.withValue("pic_info_play_url", jsonMessage.picInfo == null ? "" : jsonMessage.picInfo.playUrl);
        }
        op.withValue("pic_info_type", jsonMessage.picInfo == null ? "" : Integer.valueOf(jsonMessage.picInfo.type));
        op.withValue("photo_url", jsonMessage.photoInfo == null ? "" : jsonMessage.photoInfo.url);
        op.withValue("photo_content", jsonMessage.photoInfo == null ? "" : jsonMessage.photoInfo.richContent);
        String qa = jsonMessage.trendInfo == null ? "" : GsonUtil.toJson(jsonMessage.trendInfo.qa);
        // Type 5 stores the message's own qa object. Other types store the trend's qa, or ""
        // without a trend.
        if ("5".equals(jsonMessage.type)) {
            qa = jsonMessage.qa == null ? "" : GsonUtil.toJson(jsonMessage.qa);
        }
        op.withValue("qa", qa);
        op.withValue("tag_url", getTagUrl(jsonMessage));
        op.withValue("tag_code", jsonMessage.tagCode);
        op.withValue("topicId", jsonMessage.topicId);
        op.withValue("topicTitle", jsonMessage.topicTitle);
        // For types 0 and 1 with trend info, these later values replace the topicId and topicTitle
        // set just above.
        if (isSimpleFlagType(jsonMessage.type) && jsonMessage.trendInfo != null) {
            String commentId = jsonMessage.trendInfo.topicCommentId != null ? jsonMessage.trendInfo.topicCommentId : "";
            String loveViewId = jsonMessage.trendInfo.loveViewId != null ? jsonMessage.trendInfo.loveViewId : "";
            String topicId = jsonMessage.trendInfo.topicId != null ? jsonMessage.trendInfo.topicId : jsonMessage.topicId != null ? jsonMessage.topicId : "";
            op.withValue("topicTitle", loveViewId);
            op.withValue("topicId", !TextUtils.isEmpty(commentId) ? topicId + "," + commentId : topicId);
        }
        op.withValue("config", jsonMessage.config);
        if (jsonMessage.dmPhotoList != null) {
            op.withValue("dmPhotoList", GsonUtil.toJson(jsonMessage.dmPhotoList));
        }
        if ("7".equals(jsonMessage.type)) {
            JSONMessage.PositionMessage m = parsePositionMessage(jsonMessage);
            op.withValue("address", m == null ? "" : m.address);
            op.withValue("longitude", m == null ? "" : m.longitude);
            op.withValue("latitude", m == null ? "" : m.latitude);
        }
        if (jsonMessage.relatedInfo != null && ("43".equals(jsonMessage.type) || "44".equals(jsonMessage.type))) {
            op.withValue("relatedInfo", GsonUtil.toJsonOrEmpty(jsonMessage.relatedInfo));
        }
        // Stored as "true" only when the config JSON has PEACH_LETTER equal to "last", and "false"
        // in every other case.
        op.withValue("last_peach_letter", String.valueOf(StringUtils.isEqual(JsonUtils.optUnescapedString(JsonUtils.toJSONObject(jsonMessage.config), "PEACH_LETTER", ""), "last")));
        op.withValue("giftImageUrl", jsonMessage.giftUrl);
        // giftInfo is written only when a gift image url exists, packing the affinity and glamour
        // scores as JSON.
        if (jsonMessage.giftUrl != null) {
            JSONMessage.GiftInfo giftInfo = new JSONMessage.GiftInfo();
            giftInfo.affinityScore = jsonMessage.affinityScore;
            giftInfo.glamourScore = jsonMessage.glamourScore;
            op.withValue("giftInfo", GsonUtil.toJson(giftInfo));
        }
        op.withValue("giftExtra", jsonMessage.giftExtra);
        return op;
    }

    /**
     * Version-one messages keep the position encrypted in lockContent and return null when it is
     * empty. Other versions read the plain position element, or return null when it is absent.
     */
    @Nullable
    private static JSONMessage.PositionMessage parsePositionMessage(@NonNull JSONMessage jsonMessage) {
        if (MessageUtils.isVersionOne(jsonMessage)) {
            if (TextUtils.isEmpty(jsonMessage.lockContent)) {
                return null;
            }
            return GsonUtil.fromJson(RsaUtil.decryptString(jsonMessage.lockContent), JSONMessage.PositionMessage.class);
        }
        JsonElement position = jsonMessage.position;
        return position != null ? GsonUtil.fromJsonElement(position, JSONMessage.PositionMessage.class) : null;
    }

    /**
     * Closes the cursor it receives, so callers must not use it afterwards. Returns true only when
     * at least one row exists.
     */
    private static boolean cursorHasRows(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        boolean result = cursor.moveToFirst();
        IOUtils.closeQuietly(cursor);
        return result;
    }

    /**
     * Version-one messages carry the picture list JSON encrypted in lockContent (null when it is
     * empty). Otherwise picList is serialized with Gson.
     */
    private static String getPicListJson(@Nullable JSONMessage message) {
        if (MessageUtils.isVersionOne(message)) {
            if (TextUtils.isEmpty(message.lockContent)) {
                return null;
            }
            return RsaUtil.decryptString(message.lockContent);
        }
        return GsonUtil.toJson(message.picList);
    }

    /**
     * Prefers newRichContent over richContent, except type 13 at version 0, which always uses
     * richContent.
     */
    private static String getMessageContent(@Nullable JSONMessage jsonMessage) {
        String content = TextUtils.isEmpty(jsonMessage.newRichContent) ? jsonMessage.richContent : jsonMessage.newRichContent;
        return "13".equals(jsonMessage.type) && jsonMessage.version == 0 ? jsonMessage.richContent : content;
    }

    /**
     * Takes the newest `length` read or unread rows and returns the create_time of the oldest
     * among them, which marks the edge of that window. Example: length 20 with 50 rows gives the
     * 20th newest. Returns "" when there are no rows.
     */
    public static String getLastCursorTime(Context cnt, String user_id, int length) {
        String[] whereArgs = new String[]{"unread", "read", user_id, "" + Utils.getSessionToken(cnt)};
        String sortBy = "create_time desc LIMIT " + length;
        Cursor cursor = SensitiveWrapper.query(cnt.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, null, "(comfirmed=? or comfirmed=?) and friend_id=? and my_id=?", whereArgs, sortBy, "com/netease/huatian/module/conversation/MessageHelper.class:getLastCursorTime:(Landroid/content/Context;Ljava/lang/String;I)Ljava/lang/String;");
        String lastCursorTime = "";
        if (cursor != null && cursor.moveToLast()) {
            lastCursorTime = cursor.getString(cursor.getColumnIndex("create_time"));
        }
        IOUtils.closeQuietly(cursor);
        return lastCursorTime;
    }

    public static void markUnreadMessagesAsRead(Context context, String friendId) {
        // getUnreadMessageIds marks the rows locally before the server call, and a failed server
        // call does not undo that.
        String messageIds = getUnreadMessageIds(context, friendId);
        L.debug(MessageHelper.class, "xie push1 bulk");
        markMessagesAsRead(context, messageIds, friendId);
    }

    /**
     * 上报已读：对方发来的、不早于time的未读消息（即已在会话页展示的消息）标记为已读并上报。
     * 查询与上报在后台线程执行。
     */
    public static void reportReadTime(Context context, final String friendId, final String time) {
        // The application context is captured so the background task does not hold on to the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver cr = appContext.getContentResolver();
                // mark_read 0 selects rows not yet reported. The update below reuses the same
                // where clause and arguments, so exactly the selection that was read is marked.
                String where = "mark_read=? and friend_id=? and my_id=? and create_time>=?";
                String[] whereArgs = new String[]{"0", friendId, "" + Utils.getSessionToken(appContext), time};
                Cursor cursor = SensitiveWrapper.query(cr, HuatianContentProvider.MessageTableColumns.messageListUri, null, where, whereArgs, "create_time asc", "com/netease/huatian/module/conversation/MessageHelper.class:reportReadTime:(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)V");
                StringBuilder readIds = new StringBuilder();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        if (readIds.length() > 0) {
                            readIds.append(",");
                        }
                        readIds.append(cursor.getString(cursor.getColumnIndex("message_id")));
                    } while (cursor.moveToNext());
                    ContentValues values = new ContentValues();
                    values.put("mark_read", Integer.valueOf(1));
                    cr.update(HuatianContentProvider.MessageTableColumns.messageListUri, values, where, whereArgs);
                }
                IOUtils.closeQuietly(cursor);
                // Runs even when nothing was found; markMessagesAsRead returns at once for an
                // empty id list.
                markMessagesAsRead(appContext, readIds.toString(), friendId);
            }
        });
    }

    /**
     * 取消该好友的私信通知，私信通知以对方uid为tag、100为id发出（见Notifier）
     */
    public static void cancelNotification(Context context, String friendId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Does nothing for a missing notification service or an empty friend id.
        if (manager != null && !TextUtils.isEmpty(friendId)) {
            manager.cancel(friendId, 100);
        }
    }

    /**
     * Sends the comma-separated ids of one friend's messages as read. An empty id list returns
     * before any request. On result code 1 the load watcher is told to refresh.
     */
    public static void markMessagesAsRead(Context context, String messages, String friendId) {
        if (TextUtils.isEmpty(messages)) {
            return;
        }
        L.debug("MessageHelper", "markMessageToRead is in");
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("fromUserId", friendId));
        pairs.add(new BasicNameValuePair("messageIds", messages));
        pairs.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        int count = 0;
        int code;
        // up to two attempts
        do {
            String responseJsonString = HttpUtils.postFormLegacy(context, ApiUrls.MARK_MESSAGE_READ, pairs);
            L.debug("MessageHelper", "xie push markmsg" + friendId + "    " + messages);
            // The count is incremented before it is compared. A failed first try (count 1) is
            // repeated once, and after the second try (count 2) the loop stops whatever the code
            // is.
            code = new HttpResultWrapper(responseJsonString).getCode();
        } while (++count < 2 && code != 1);
        if (code == 1) {
            ConversationLoadWatcher.getInstance().notifyChanged();
        }
    }

    /**
     * Handles one pushed message, digg, heed or admin item. Returns true when the message is
     * already stored, so the caller skips its notification bookkeeping. Otherwise it stores the
     * row, updates the conversation summary or filter count, may start a history load, and posts a
     * notification, then returns false.
     */
    private static boolean handleBasicMsg(Context cx, long createTime, String currentUid, JSONPushContentBean pushContentBean, String messageType, String userId, JSONMessage jsonMessage, JSONUser jsonUser, String messageId, String inMe, int affinityLevel, int isShowAffinitySkin, int friendStatus, String contentType) throws JSONException {
        // While the matching conversation is open, the push is broadcast and marked read right
        // away. Otherwise contentType "2" or "41" sets the like count, digg sets the praise count,
        // and message/admin adds one to the message count.
        if ((currentUid.equals(userId) || currentUid.equals("")) && isInConversation) {
            cx.sendBroadcast(new Intent("com.netease.huatian.action.new_msg"));
            PrefHelper.putString3("inconversation_lastpush_createtime", jsonMessage.createdTime);
            markMessagesAsRead(cx, messageId, userId);
        } else if ("2".equals(contentType) || "41".equals(contentType)) {
            RedPointManager.getInstance().setCount(RedPointActualType.LIKE, pushContentBean.newFollowerCount, NumberUtils.parseLong(jsonMessage.createdTime));
        } else if ("digg".equals(messageType)) {
            RedPointManager.getInstance().setCount(RedPointActualType.PRAISE, pushContentBean.newPraiseCount, NumberUtils.parseLong(jsonMessage.createdTime));
        } else if ("message".equals(messageType) || "admin".equals(messageType)) {
            RedPointManager.getInstance().addCount(RedPointActualType.MESSAGE, 1, NumberUtils.parseLong(jsonMessage.createdTime));
        }
        String[] whereArgs = new String[]{messageId, userId, Utils.getSessionToken(cx)};
        if (cursorHasRows(SensitiveWrapper.query(cx.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, null, "message_id=? and friend_id=? and my_id=?", whereArgs, null, "com/netease/huatian/module/conversation/MessageHelper.class:handleBasicMsg:(Landroid/content/Context;JLjava/lang/String;Lcom/netease/huatian/jsonbean/JSONPushContentBean;Ljava/lang/String;Ljava/lang/String;Lcom/netease/huatian/jsonbean/JSONMessage;Lcom/netease/huatian/jsonbean/JSONUser;Ljava/lang/String;Ljava/lang/String;IIILjava/lang/String;)Z"))) {
            L.debug("MessageHelper", "method->handleBasicMsg this msg exist messageId:" + messageId);
            return true;
        }
        L.debug("MessageHelper", "method->handleBasicMsg this msg not exist messageId:" + messageId);
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            if (TextUtils.equals(messageType, "message") || TextUtils.equals(messageType, "admin")) {
                // Pushed messages are moved to at least the newest stored time plus 1. Example:
                // newest 5000 and push 4800 gives 5001, so the push sorts last even when clocks
                // differ.
                long realLatestTime = NumberUtils.parseLong(getRealLatestMessageCreateTime(cx, userId)) + 1L;
                jsonMessage.createdTime = String.valueOf(Math.max(NumberUtils.parseLong(jsonMessage.createdTime), realLatestTime));
            }
            // createTime is the last timestamped time from latestMessageCreateTime, so the
            // five-minute rule runs against that row.
            buildInsertOperation(cx, jsonUser, createTime, ops, jsonMessage);
            cx.getApplicationContext().getContentResolver().applyBatch("com.netease.huatian.provider", ops);
        } catch (JSONException e) {
            L.warn(e);
        } catch (RemoteException e) {
            L.warn(e);
        } catch (OperationApplicationException e) {
            L.warn(e);
        }
        if (jsonMessage != null) {
            JSONMessage.GiftExtra giftExtra = GsonUtil.fromJson(jsonMessage.giftExtra, JSONMessage.GiftExtra.class);
            if (giftExtra != null && giftExtra.giftEffect != null && !TextUtils.isEmpty(giftExtra.giftEffect.url)) {
                SFBridgeManager.send(1050, giftExtra.giftEffect);
                L.debug("MessageHelper", "method->insertPushMessageToDB play_gift_frame_animation param: " + giftExtra.giftEffect);
            }
        }
        String create_time = jsonMessage.createdTime;
        if ("false".equals(inMe)) {
            insertTagsMessage(cx, create_time, userId);
        }
        int filterType = ConversationModel.getInstance().getFilterType();
        boolean updateConversation;
        // A "message" push updates the summary when no filter is active, or when the push's filter
        // is 3 or equals the current filter. Every other type always updates it.
        if ("message".equals(messageType)) {
            updateConversation = filterType == 0;
            if (!updateConversation) {
                int pushFilterType = pushContentBean.filterType;
                if (pushFilterType == 3 || pushFilterType == filterType) {
                    updateConversation = true;
                }
            }
        } else {
            updateConversation = true;
        }
        // contentType "41" never adds to an unread count. Other pushes add one, either to the
        // summary row or, when the summary is not updated, to the counter of the push's filter.
        boolean addUnread = !"41".equals(contentType);
        if (updateConversation) {
            String[] messageValues = new String[23];
            messageValues[0] = TextUtils.isEmpty(jsonMessage.newRichContent) ? jsonMessage.richContent : jsonMessage.newRichContent;
            messageValues[1] = create_time;
            messageValues[2] = String.valueOf(friendStatus);
            messageValues[3] = messageType;
            messageValues[4] = "";
            messageValues[5] = jsonUser.name;
            messageValues[6] = userId;
            messageValues[7] = jsonUser.avatar;
            messageValues[8] = String.valueOf(jsonUser.vipType);
            messageValues[9] = String.valueOf(jsonMessage.payType);
            messageValues[10] = jsonMessage.lockContent;
            messageValues[11] = String.valueOf(jsonMessage.version);
            messageValues[12] = String.valueOf(jsonMessage.unlocked);
            messageValues[13] = contentType;
            messageValues[14] = String.valueOf(filterType);
            messageValues[15] = jsonUser.isCheckZmcredit ? String.valueOf(1) : String.valueOf(0);
            messageValues[16] = jsonUser.isCheckOccupation ? String.valueOf(1) : String.valueOf(0);
            messageValues[17] = jsonUser.isCheckVehicle ? String.valueOf(1) : String.valueOf(0);
            messageValues[18] = jsonUser.isCheckEducation ? String.valueOf(1) : String.valueOf(0);
            messageValues[19] = jsonUser.isCheckHouse ? String.valueOf(1) : String.valueOf(0);
            messageValues[20] = String.valueOf(jsonUser.creditRating);
            messageValues[21] = String.valueOf(affinityLevel);
            messageValues[22] = String.valueOf(isShowAffinitySkin);
            if (addUnread) {
                updateMsgToConversation(cx, messageValues, true);
            } else {
                updateMsgToConversation(cx, messageValues, false);
            }
        } else if (addUnread) {
            ConversationModel.getInstance().addFilterUnread(pushContentBean.filterType, 1);
        }
        if (!ConversationHelper.isMessageLoaded(userId, cx)) {
            RequestMessageManager.startMessageTask(cx, userId, create_time);
        }
        // The notification text is offlineMsg when present, then newRichContent, then richContent.
        String content_message = pushContentBean.offlineMsg;
        if (TextUtils.isEmpty(content_message)) {
            if (!TextUtils.isEmpty(jsonMessage.newRichContent)) {
                content_message = jsonMessage.newRichContent;
            } else {
                content_message = jsonMessage.richContent;
            }
        }
        notifyPushMessage(cx, content_message, userId, jsonUser.name, pushContentBean);
        return false;
    }

    /**
     * Returns true when the peach list showing this sender is in the foreground, after marking the
     * message read remotely. Otherwise it sets the peach red point from the push and returns
     * false.
     */
    private static boolean handleForegroundPeachMessage(Context context, String from_user_id, String message_id, String session_id, JSONPushContentBean pushContentBean) {
        if (StringUtils.isEqual(PeachMessageListFragment.mFriendId, from_user_id) && PeachMessageListFragment.mIsForground) {
            PeachDataApi.markMessagesReadRemote(context, session_id, message_id, from_user_id);
            return true;
        }
        RedPointManager.getInstance().setCount(RedPointActualType.PEACH, pushContentBean.driftBottleUnreadCount, pushContentBean.pushTime);
        return false;
    }

    private static void handlePushOnline(Context context, JSONPushContentBean pushContentBean, String type) throws JSONException {
        L.debug("MessageHelper", "method->handlePushOnline " + type);
        if (pushContentBean == null) {
            L.error("MessageHelper", "method->handlePushOnline illegal conentBean");
            return;
        }
        // offlineMsg is preferred and content is the fallback for the notification text.
        String contentMessage = pushContentBean.offlineMsg;
        if (TextUtils.isEmpty(contentMessage)) {
            contentMessage = pushContentBean.content;
        }
        String userId = pushContentBean.onlineUserId;
        notifyPushMessage(context, contentMessage, userId, pushContentBean.onlineUserNickName, pushContentBean);
    }

    /**
     * Saves a peach session for the letter with session state 0, then sets the red point unless
     * that sender's list is in the foreground, and posts a notification. Returns the letter id.
     * The avatar has "&quot;" turned back into quotes and is cut at its last '#', for example
     * "a.jpg#x" becomes "a.jpg".
     */
    private static String handlePushPeachLetter(Context context, JSONPushContentBean pushContentBean, String type, String pushType) throws JSONException {
        String body = pushContentBean.offlineMsg;
        if (TextUtils.isEmpty(body)) {
            body = GsonUtil.fromJsonElement(pushContentBean.message, String.class);
        }
        JSONUser jsonUser = pushContentBean.fromUser;
        String from_user_id = jsonUser.id;
        String from_user_name = jsonUser.name;
        String from_user_avatar = StringUtils.replace(jsonUser.avatar, "&quot;", "\"");
        if (from_user_avatar != null) {
            int temp = from_user_avatar.lastIndexOf('#');
            if (temp != -1) {
                from_user_avatar = from_user_avatar.substring(0, temp);
            }
        } else {
            from_user_avatar = "";
        }
        JSONPushContentBean.JSONPeachMsg peachMsg = pushContentBean.letter;
        String id = peachMsg.id;
        long rightNow = StringUtils.parseLong(peachMsg.createTime);
        String prettyTime = MessageUtils.formatListTime(rightNow);
        savePeachSession(context, id, from_user_id, from_user_name, from_user_avatar, 0, peachMsg.richContent, prettyTime, rightNow, Integer.parseInt(peachMsg.type));
        if (!StringUtils.isEqual(PeachMessageListFragment.mFriendId, from_user_id) || !PeachMessageListFragment.mIsForground) {
            RedPointManager.getInstance().setCount(RedPointActualType.PEACH, pushContentBean.driftBottleUnreadCount, pushContentBean.pushTime);
        }
        notifyPushMessage(context, body, null, null, pushContentBean);
        return id;
    }

    /**
     * An existing session gets its unread count raised by one; a new one starts at 1 for the
     * current account. In both cases the friend, content, state, time and type fields are
     * overwritten with the latest values.
     */
    private static void savePeachSession(Context context, String sessionId, String friendId, String friendName, String friendAvatar, int sessionState, String content, String prettyTime, long createTime, int messageType) {
        PeachSessionEntity entity = HTRoomDataBase.getInstance().peachSessionDao().getSession(sessionId, Utils.getSessionToken());
        if (entity != null) {
            entity.setUnreadCount(entity.getUnreadCount() + 1);
        } else {
            entity = new PeachSessionEntity();
            entity.setMyId(Utils.getSessionToken());
            entity.setUnreadCount(1);
            entity.setSessionId(sessionId);
        }
        entity.setFriendId(friendId);
        entity.setFriendName(friendName);
        entity.setFriendAvatar(friendAvatar);
        entity.setSessionState(sessionState);
        entity.setContent(content);
        entity.setPrettyTime(prettyTime);
        entity.setCreateTime(createTime);
        entity.setMessageType(messageType);
        HTRoomDataBase.getInstance().peachSessionDao().save(entity);
    }

    public static String handlePushPeachMessage(Context context, JSONPushContentBean pushContentBean, List<PeachMessageEntity> list) {
        // A counter kept per account that goes up by one for every peach message push handled
        // here.
        int offsetNum = PrefHelper.getInt2(Utils.getSessionToken() + "peach_message_offset_num", 0);
        PrefHelper.putInt2(Utils.getSessionToken() + "peach_message_offset_num", offsetNum + 1);
        JSONUser jsonUser = pushContentBean.fromUser;
        String from_user_id = jsonUser.id;
        String from_user_name = jsonUser.name;
        String from_user_avatar = jsonUser.avatar;
        int from_user_age = jsonUser.age;
        JSONPushContentBean.JSONPeachMsg peachMsg = GsonUtil.fromJsonElement(pushContentBean.message, JSONPushContentBean.JSONPeachMsg.class);
        String messageId = peachMsg.id;
        String sessionId = peachMsg.sessionId;
        String createTime = peachMsg.createTime;
        String prettyTime = peachMsg.prettyTime;
        String richContent = peachMsg.richContent;
        // peach message types are stored with an offset of 14
        int msgType = Integer.parseInt(peachMsg.type) + 14;
        long lastTime = StringUtils.parseLong(PeachDataApi.getLatestMessageCreateTime(context, sessionId));
        long createTimeMillis = StringUtils.parseLong(createTime);
        // The five-minute rule is measured against the newest message of the same session, and a
        // session with no messages shows the time.
        boolean showTime = createTimeMillis - lastTime > 300000L || lastTime == 0L;
        // Called before the entity is built, so a message seen in the foreground is stored as
        // read.
        boolean isRead = handleForegroundPeachMessage(context, from_user_id, messageId, sessionId, pushContentBean);
        int sessionState = pushContentBean.sessionState;
        savePeachSession(context, sessionId, from_user_id, from_user_name, from_user_avatar, sessionState, richContent, prettyTime, createTimeMillis, msgType - 14);
        PeachMessageEntity entity = PeachMessageEntity.create(messageId, sessionId, richContent, createTimeMillis, prettyTime, from_user_id, from_user_name, from_user_avatar, from_user_age, false, "read", msgType, isRead, Utils.getSessionToken(), UserPageInfoUtils.getAvatar());
        JSONMessage.MessageVoice voice = peachMsg.voice;
        if (voice != null) {
            entity.setVoiceLength(voice.length);
            entity.setVoicePath(HTUtils.getAacPath(messageId));
            entity.setSessionState(sessionState);
        }
        entity.setShowTime(showTime);
        // Entities are only collected here. insertPushMessages saves the whole list once, after
        // the loop.
        list.add(entity);
        notifyPushMessage(context, pushContentBean.offlineMsg, from_user_id, sessionId, pushContentBean);
        return messageId;
    }

    /**
     * Ignores a push without a sender. Otherwise it notifies with the push content and sends a
     * bridge event with the sender id.
     */
    private static void handlePushPayUnlock(Context context, JSONPushContentBean pushContentBean) throws JSONException {
        if (pushContentBean == null || pushContentBean.fromUser == null) {
            L.error("MessageHelper", "method->handlePushPayUnlock illegal contentBean");
            return;
        }
        JSONUser jsonUser = pushContentBean.fromUser;
        String from_user_id = jsonUser.id;
        String from_user_name = jsonUser.name;
        notifyPushMessage(context, pushContentBean.content, from_user_id, from_user_name, pushContentBean);
        SFBridgeManager.send(1031, from_user_id);
    }

    /**
     * Always returns true, which makes the caller set hasUpdate.
     */
    private static boolean handlePushXunRen(Context context, JSONPushContentBean pushContentBean) throws JSONException {
        String contentMessage = pushContentBean.offlineMsg;
        if (TextUtils.isEmpty(contentMessage)) {
            contentMessage = GsonUtil.fromJsonElement(pushContentBean.message, String.class);
        }
        notifyPushMessage(context, contentMessage, null, null, pushContentBean);
        return true;
    }

    /**
     * Marks rows read by server message id, whatever the friend or account, and returns the number
     * of rows changed.
     */
    public static int updateMessageToRead(Context mContext, String msgId) {
        ContentValues values = new ContentValues();
        values.put("comfirmed", "read");
        int effect = mContext.getContentResolver().update(HuatianContentProvider.MessageTableColumns.messageListUri, values, "message_id=?", new String[]{msgId});
        L.debug(MessageHelper.class, "updateMessageToReadNew effect" + effect + "msgId" + msgId);
        return effect;
    }

    /**
     * Returns 3 for a null id and -2 when no row matches. Reads and writes of voice_state here
     * share the class monitor through synchronized.
     */
    public static synchronized int getVoiceState(Context context, String msgId) {
        if (msgId == null) {
            return 3;
        }
        String[] params = new String[]{msgId};
        Cursor c = SensitiveWrapper.query(context.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, new String[]{"voice_state"}, "message_id=?", params, null, "com/netease/huatian/module/conversation/MessageHelper.class:getVoiceState:(Landroid/content/Context;Ljava/lang/String;)I");
        int state = c != null && c.moveToFirst() ? c.getInt(c.getColumnIndex("voice_state")) : -2;
        IOUtils.closeQuietly(c);
        return state;
    }

    public static synchronized void updateVoiceState(Context context, int state, String msgId) {
        ContentValues values = new ContentValues();
        values.put("voice_state", Integer.valueOf(state));
        String[] msgIds = new String[]{msgId};
        context.getContentResolver().update(HuatianContentProvider.MessageTableColumns.messageListUri, values, "message_id=?", msgIds);
    }

    /**
     * Like updateVoiceState but selects by local row id, using the state held in info.
     */
    public static synchronized void updateAudioVoiceState(Context mContext, AudioManager.AudioInfo info) {
        ContentValues values = new ContentValues();
        values.put("voice_state", Integer.valueOf(info.voiceState));
        String[] msgIds = new String[]{"" + info.rowId};
        mContext.getContentResolver().update(HuatianContentProvider.MessageTableColumns.messageListUri, values, "_id=?", msgIds);
    }

    /**
     * The notification text is offlineMsg, or else the push's message element read as a string.
     */
    private static void handlePushNotifyMessage(Context context, JSONPushContentBean pushContentBean) throws JSONException {
        String contentMessage = pushContentBean.offlineMsg;
        if (TextUtils.isEmpty(contentMessage)) {
            contentMessage = GsonUtil.fromJsonElement(pushContentBean.message, String.class);
        }
        notifyPushMessage(context, contentMessage, null, null, pushContentBean);
    }

    /**
     * Parses each item into a push bean and routes it by type. After the loop it plays one sound
     * for the collected notify types and saves the gathered peach messages. Returns 2 by default
     * and 3 once a message-branch push arrives while hasUpdate is set. Any exception returns 1,
     * and the sound and the peach save are then skipped for the whole batch.
     */
    public static int insertPushMessages(Context cx, List<BaseMessage> dataList) {
        try {
            String userId;
            ArrayList<PeachMessageEntity> list = new ArrayList<>();
            String currentUid = PrefHelper.getString2("flush_uid", "");
            // Cleared at the start so the sound reflects only this batch.
            notifyTypes.clear();
            int state = 2;
            boolean hasUpdate = false;
            for (int index = 0; index < dataList.size(); index++) {
                userId = "";
                if (dataList.get(index).getMessage() == null) {
                    continue;
                }
                JSONPushContentBean pushContentBean = GsonUtil.fromJson(dataList.get(index).getMessage().getContent(), JSONPushContentBean.class);
                if (pushContentBean == null) {
                    L.error("MessageHelper", "method->insertPushMessageToDB contentBean is null");
                    continue;
                }
                String messageType = pushContentBean.type;
                String pushType = pushContentBean.pushType;
                String content = pushContentBean.content;
                // Every parsed push is reported to the anchor utility, including types that are
                // later skipped.
                updateAnchorFromPush(cx, messageType, pushType);
                if (isNotifiableMessageType(messageType)) {
                    MessageNotifyHandler.enableNoBotherIfNeeded();
                }
                L.debug("MessageHelper", "method->insertPushMessageToDB mainType: " + messageType);
                switch (messageType) {
                    case "messageInputStatus":
                        userId = pushContentBean.fromUserId;
                        notifyInputStatus(cx, currentUid, userId, content);
                        break;
                    case "messageRead":
                        updateMessageToRead(AppUtil.getApplication(), pushContentBean.msgId);
                        break;
                    case "letterMsgRead":
                        PeachDataApi.markMessageReadById(cx, pushContentBean.msgId);
                        break;
                    case "message":
                    case "digg":
                    case "heed":
                    case "admin": {
                        JSONMessage jsonMessage = GsonUtil.fromJsonElement(pushContentBean.message, JSONMessage.class);
                        JSONUser jsonUser = pushContentBean.fromUser;
                        String toUserId;
                        if (TextUtils.isEmpty(jsonMessage.toUserId)) {
                            toUserId = Utils.getSessionToken();
                        } else {
                            toUserId = jsonMessage.toUserId;
                        }
                        // Pushes addressed to another account, and type 14 messages the user sent,
                        // are skipped. The continue also skips the notify-type record and the
                        // receipt report.
                        if (!TextUtils.equals(toUserId, Utils.getSessionToken()) || "14".equals(jsonMessage.type) && jsonMessage.isFromUserLoginUser) {
                            continue;
                        }
                        long last = StringUtils.parseLong(latestMessageCreateTime(cx, jsonUser.id));
                        String messageId = jsonMessage.id;
                        // A push without an id gets one from a hash of sender, recipient and
                        // created time, so the duplicate check in handleBasicMsg can still match
                        // it.
                        if (TextUtils.isEmpty(messageId)) {
                            messageId = String.valueOf(MessageIdHelper.hashDmPath(jsonUser.id, toUserId, jsonMessage.createdTime));
                            jsonMessage.id = messageId;
                            L.debug("MessageHelper", "method->insertPushMessageToDB generator new messageId: " + messageId);
                        }
                        String inMe = String.valueOf(jsonMessage.isFromUserLoginUser);
                        userId = jsonUser.id;
                        int affinityLevel = pushContentBean.affinityLevel;
                        int isShowAffinitySkin = pushContentBean.isShowAffinitySkin;
                        int friendStatus = pushContentBean.fromUser != null ? pushContentBean.fromUser.userIsOnline : 0;
                        String contentType = jsonMessage.type;
                        // Becomes true once any pushed message comes from someone other than the
                        // "flush_uid" user, and stays true for the rest of the batch.
                        hasUpdate = hasUpdate || !currentUid.equals(userId);
                        L.debug("MessageHelper", "receive " + currentUid + " " + userId + " " + isInConversation);
                        boolean exists = handleBasicMsg(cx, last, currentUid, pushContentBean, messageType, userId, jsonMessage, jsonUser, messageId, inMe, affinityLevel, isShowAffinitySkin, friendStatus, contentType);
                        if (hasUpdate) {
                            state = 3;
                        }
                        // Duplicates continue here, so they are not recorded for the sound and not
                        // reported again.
                        if (exists) {
                            continue;
                        }
                        break;
                    }
                    case "xunRen":
                        hasUpdate = handlePushXunRen(cx, pushContentBean);
                        break;
                    case "topic":
                        notifyPushMessage(cx, GsonUtil.fromJsonElement(pushContentBean.message, String.class), null, null, pushContentBean);
                        hasUpdate = true;
                        break;
                    case "notifyMessage":
                        handlePushNotifyMessage(cx, pushContentBean);
                        break;
                    case "driftBottle":
                        L.debug("MessageHelper", messageType + "receive  peach11");
                        userId = pushContentBean.fromUser.id;
                        handlePushPeachLetter(cx, pushContentBean, messageType, pushType);
                        hasUpdate = true;
                        break;
                    case "driftBottleMsg":
                        userId = pushContentBean.fromUser.id;
                        handlePushPeachMessage(cx, pushContentBean, list);
                        hasUpdate = true;
                        break;
                    case "onlineRemind":
                        L.debug("MessageHelper", messageType + "receive  peach1123");
                        userId = pushContentBean.onlineUserId;
                        handlePushOnline(cx, pushContentBean, messageType);
                        break;
                    case "payUnlockMessage":
                        userId = pushContentBean.fromUser.id;
                        handlePushPayUnlock(cx, pushContentBean);
                        break;
                    default:
                        L.error(MessageHelper.class, "unsupported messageType : " + messageType);
                        break;
                }
                // Input-status and read-receipt pushes are left out, and the same three types are
                // left out of reportPushReceived.
                if (shouldRecordNotifyType(messageType)) {
                    notifyTypes.add(new NotifyType(pushContentBean.type, userId));
                }
                reportPushReceived(pushContentBean, messageType, userId);
            }
            new Notifier(cx).playNotifySound(notifyTypes);
            PeachDataApi.saveMessages(list);
            return state;
        } catch (Exception e) {
            L.warn(e);
            return 1;
        }
    }

    /**
     * Stores the message from a reply with message and toUser objects as a new outgoing row. A
     * missing key makes getString throw, which returns false and stores nothing. The gap here must
     * be strictly greater than 300000 ms to show the time.
     */
    public static boolean saveMessageFromJson(Context mContext, String responseJson) {
        try {
            ContentValues values = new ContentValues();
            JSONObject json = new JSONObject(responseJson);
            L.debug(MessageHelper.class, "message: " + json.toString());
            JSONObject message = json.getJSONObject("message");
            String message_id = message.getString("id");
            String session_id = message.getString("sessionId");
            String content = message.getString("richContent");
            String create_time = message.getString("createdTime");
            String type = message.getString("type");
            values.put("message_id", message_id);
            values.put("session_id", session_id);
            values.put("from_me", "true");
            values.put("content", content);
            values.put("create_time", create_time);
            values.put("type", type);
            JSONObject toUser = json.getJSONObject("toUser");
            String friend_id = toUser.getString("id");
            String friend_avatar = toUser.getString("avatar");
            String friend_name = toUser.getString("name");
            values.put("friend_id", friend_id);
            values.put("friend_avatar", friend_avatar);
            values.put("friend_name", friend_name);
            values.put("tag_url", message.getString("tagUrl"));
            String latestCreateTime = latestMessageCreateTime(mContext, friend_id);
            if (latestCreateTime != null) {
                L.debug(MessageHelper.class, " latestCreateTime: " + latestCreateTime + " createTime: " + create_time);
            }
            try {
                if (!isSilentMessageType(type, true) && (latestCreateTime == null || StringUtils.parseLong(create_time) > StringUtils.parseLong(latestCreateTime) + 300000L)) {
                    values.put("show_time", "true");
                } else {
                    values.put("show_time", "false");
                }
            } catch (Exception e) {
                L.error(e);
                values.put("show_time", "false");
            }
            mContext.getContentResolver().insert(HuatianContentProvider.MessageTableColumns.messageListUri, values);
            return true;
        } catch (JSONException e) {
            L.error(e);
            return false;
        }
    }

    /**
     * Returns the create_time of the newest row that showed its time and is not type "41", or null
     * when there is none. This is the baseline for every five-minute decision in this class.
     */
    public static String latestMessageCreateTime(Context cnt, String user_id) {
        String[] whereArgs = new String[]{user_id, "" + Utils.getSessionToken(cnt), "true", "41"};
        String[] columns = new String[]{"create_time"};
        Cursor cursor = SensitiveWrapper.query(cnt.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, columns, "friend_id=? And my_id =? And show_time =? And type <> ?", whereArgs, "create_time desc", "com/netease/huatian/module/conversation/MessageHelper.class:latestMessageCreateTime:(Landroid/content/Context;Ljava/lang/String;)Ljava/lang/String;");
        String latestTime = cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("create_time")) : null;
        IOUtils.closeQuietly(cursor);
        return latestTime;
    }

    /**
     * Scans the friend's rows newest first and returns the first non-blank animImage found before
     * the user's own latest message. When one is found, animImage is blanked on all of the
     * friend's rows. Returns "" when nothing is found and null for a missing context or friend id.
     */
    public static String getAnimImageUrl(Context context, String friendId) {
        if (context != null && !TextUtils.isEmpty(friendId)) {
            String[] whereArgs = new String[]{friendId, Utils.getSessionToken(context)};
            Cursor cursor = SensitiveWrapper.query(context.getContentResolver(), HuatianContentProvider.MessageTableColumns.messageListUri, null, "friend_id=? and my_id=?", whereArgs, "create_time desc", "com/netease/huatian/module/conversation/MessageHelper.class:getAnimImageUrl:(Landroid/content/Context;Ljava/lang/String;)Ljava/lang/String;");
            String animImage = "";
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        animImage = cursor.getString(cursor.getColumnIndex("animImage"));
                        if (!Utils.isBlank(animImage)) {
                            // the animation is shown only once
                            ContentValues values = new ContentValues();
                            values.put("animImage", "");
                            context.getContentResolver().update(HuatianContentProvider.MessageTableColumns.messageListUri, values, "friend_id=? and my_id=?", whereArgs);
                            break;
                        }
                        if (Utils.isStringEqualSafe(cursor.getString(cursor.getColumnIndex("from_me")), "true")) {
                            break;
                        }
                    }
                    IOUtils.closeQuietly(cursor);
                    return animImage;
                } catch (Exception e) {
                    L.warn(e);
                }
            }
            return animImage;
        }
        return null;
    }

    /**
     * Reads create_time of the single row at the uri, and returns 0 when the row is missing.
     */
    public static long getUriMessageCreateTime(Context context, Uri uri) {
        String[] columns = new String[]{"create_time"};
        Cursor cursor = SensitiveWrapper.query(context.getContentResolver(), uri, columns, null, null, null, "com/netease/huatian/module/conversation/MessageHelper.class:getUriMessageCreateTime:(Landroid/content/Context;Landroid/net/Uri;)J");
        long createTime = cursor != null && cursor.moveToFirst() ? StringUtils.parseLong(cursor.getString(cursor.getColumnIndex("create_time"))) : 0L;
        IOUtils.closeQuietly(cursor);
        return createTime;
    }

    /**
     * pushType is reported when it is set, otherwise the message type.
     */
    private static void updateAnchorFromPush(Context context, String type, String pushType) {
        if (TextUtils.isEmpty(pushType)) {
            AnchorUtil.reportReceivePush(context, type);
        } else {
            AnchorUtil.reportReceivePush(context, pushType);
        }
    }

    /**
     * Returns the ids of the friend's rows with mark_read 0 as a comma-separated list, oldest
     * first, for example "a,b,c". As a side effect it sets mark_read to 1 on those rows. The
     * trailing comma is removed after the loop. Returns "" when there are none.
     */
    public static String getUnreadMessageIds(Context cnt, String user_id) {
        StringBuilder unReadIds = new StringBuilder();
        ContentResolver cr = cnt.getContentResolver();
        String[] whereArgs = new String[]{"0", user_id, "" + Utils.getSessionToken(cnt)};
        Cursor cursor = SensitiveWrapper.query(cr, HuatianContentProvider.MessageTableColumns.messageListUri, null, "mark_read=? and friend_id=? and my_id=?", whereArgs, "create_time asc", "com/netease/huatian/module/conversation/MessageHelper.class:getUnreadMessageIdsAndMarkDB:(Landroid/content/Context;Ljava/lang/String;)Ljava/lang/String;");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                unReadIds.append(cursor.getString(cursor.getColumnIndex("message_id")));
                unReadIds.append(",");
            } while (cursor.moveToNext());
            unReadIds.deleteCharAt(unReadIds.length() - 1);
            ContentValues values = new ContentValues();
            values.put("mark_read", Integer.valueOf(1));
            cr.update(HuatianContentProvider.MessageTableColumns.messageListUri, values, "mark_read=? and friend_id=? and my_id=?", whereArgs);
        }
        IOUtils.closeQuietly(cursor);
        return unReadIds.toString();
    }

    /**
     * Pushes of these types switch on no-bother mode through the notify handler when it applies.
     */
    private static boolean isNotifiableMessageType(String messageType) {
        return TextUtils.equals(messageType, "message") || TextUtils.equals(messageType, "digg") || TextUtils.equals(messageType, "heed") || TextUtils.equals(messageType, "admin") || TextUtils.equals(messageType, "topicCommentMessage") || TextUtils.equals(messageType, "topic") || TextUtils.equals(messageType, "topicVoteMessage") || TextUtils.equals(messageType, "driftBottleMsg") || TextUtils.equals(messageType, "onlineRemind") || TextUtils.equals(messageType, "driftBottle") || TextUtils.equals(messageType, "addTrendRemind");
    }

    private static boolean shouldRecordNotifyType(String messageType) {
        return !("messageInputStatus".equals(messageType) || "messageRead".equals(messageType) || "letterMsgRead".equals(messageType));
    }

    private static void reportPushReceived(JSONPushContentBean pushContentBean, String messageType, String userId) {
        if (!"messageInputStatus".equals(messageType) && !"messageRead".equals(messageType) && !"letterMsgRead".equals(messageType)) {
            NGPushStaticElkBean bean = new NGPushStaticElkBean("transparent");
            bean.setMsgType(messageType);
            bean.setFromUid(userId);
            bean.setMsgId(pushContentBean.msgId);
            SendStatistic.reportPushStatistic("push_recv_msg", bean);
        }
    }

    private static void notifyInputStatus(Context context, String currentUid, String userId, String status) {
        L.debug("MessageHelper", "method-> notifyMsgStatus currentUid=" + currentUid + "|user_id=" + userId);
        // The broadcast goes out only when the sender is the user stored under "flush_uid", so
        // other chats' input status is dropped.
        if (TextUtils.equals(currentUid, userId)) {
            Intent intent = new Intent("com.netease.huatian.action.input_status");
            intent.putExtra("msg", status);
            context.sendBroadcast(intent);
        }
    }
}
