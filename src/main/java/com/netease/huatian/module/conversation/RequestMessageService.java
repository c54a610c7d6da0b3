/*
 * A background job service that fetches either one page of the conversation list or one page of
 * chat messages with a single user, chosen by the "task_type" intent extra. Conversation pages go
 * through fetchConversationList, which picks a first-page or later-page listener and sends the ids
 * of locally pinned conversations with the request. On success, the returned notices are saved to
 * the conversation table as one batch of content provider operations, built and applied while
 * holding ConversationTableLock. Message pages go through fetchMessageList, which posts a form
 * request, updates the per-user has-more flag and stores the messages through MessageHelper.
 * Results reach the service's creating thread through one shared Handler that relays them to
 * ConversationLoadWatcher, and failures are recorded as statistics events.
 */
package com.netease.huatian.module.conversation;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.componentlib.service.ILazyCreator;
import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.RsaUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONConversationList;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONMsgList;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.lock.ConversationTableLock;
import com.netease.huatian.module.main.redpoint.RedPointActualType;
import com.netease.huatian.module.main.redpoint.RedPointHelper;
import com.netease.huatian.module.main.redpoint.RedPointManager;
import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.common.utils.BundleUtils;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class RequestMessageService extends JobIntentService {

    /**
     * Created without an explicit Looper, so it is bound to the Looper of the thread that
     * constructs the service. Worker-thread code posts to it so that watcher callbacks run on that
     * thread instead.
     */
    private RequestMessageServiceHandler conversationHandler = new RequestMessageServiceHandler();

    /**
     * Listener for the first page, created lazily. onStart refreshes the red-point counts and sets
     * load state 1. onSuccess saves with removeOutdatedConversation set to true, so unpinned rows
     * missing from the response are deleted; it then sets state 2 and reports 101 when the server
     * says more sessions exist, otherwise 102. onFail resets the state to 0. Both outcomes send
     * bridge event 1095.
     */
    private ILazyCreator<ConversationListener> primaryListenerCreator = new ILazyCreator<ConversationListener>() {
        @Override
        protected ConversationListener create() {
            return new ConversationListener() {
                @Override
                public void onStart() {
                    RedPointHelper.asyncLoadNewCounts();
                    ConversationModel.setLoadState(1);
                }

                @Override
                public void onSuccess(Context context, long timestamp, JSONConversationList entity, int type) {
                    saveConversations(context, entity, true, type);
                    ConversationModel.setLoadState(2);
                    int res = entity.hasMoreSession ? 101 : 102;
                    sendLoadResult(res);
                    SFBridgeManager.send(1095);
                }

                @Override
                public void onFail() {
                    ConversationModel.setLoadState(0);
                    SFBridgeManager.send(1095);
                }
            };
        }
    };

    /**
     * Listener for later pages. It appends to the table without deleting outdated rows and leaves
     * the load state alone. A failure is reported to the handler as result code 103, next to the
     * 101 and 102 that success can produce.
     */
    private ILazyCreator<ConversationListener> secondaryListenerCreator = new ILazyCreator<ConversationListener>() {
        @Override
        protected ConversationListener create() {
            return new ConversationListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Context context, long timestamp, JSONConversationList entity, int type) {
                    saveConversations(context, entity, false, type);
                    int res = entity.hasMoreSession ? 101 : 102;
                    sendLoadResult(res);
                }

                @Override
                public void onFail() {
                    sendLoadResult(103);
                }
            };
        }
    };

    /**
     * Builds a quoted SQL IN list; for example, ids 3 and 7 give "('3','7')". An empty list would
     * give "()", which is why the caller only appends it when the list has entries.
     */
    private String buildIdList(List<Integer> list) {
        StringBuilder idList = new StringBuilder();
        idList.append("(");
        boolean isFirst = true;
        for (Integer id : list) {
            if (!isFirst) {
                idList.append(",");
            }
            idList.append("'").append(id).append("'");
            isFirst = false;
        }
        idList.append(")");
        return idList.toString();
    }

    /**
     * All operations go through a single applyBatch on the provider authority, so the authority
     * string must match the one serving conversationListUri. When no operations were built, it
     * still calls the provider through a bulkInsert with an empty array rather than skipping the
     * call. Any exception is logged and swallowed, so the caller carries on as if the save
     * completed.
     */
    private void applyConversationOperations(ContentResolver contentResolver,
                                             ArrayList<ContentProviderOperation> operations) {
        try {
            if (operations.size() > 0) {
                contentResolver.applyBatch("com.netease.huatian.provider", operations);
            } else {
                ContentValues[] empty = new ContentValues[0];
                contentResolver.bulkInsert(HuatianContentProvider.ConversationTableColumns.conversationListUri, empty);
            }
        } catch (Exception ex) {
            L.error(ex);
        }
    }

    /**
     * Returns the ids of the current session's pinned conversations, newest first, at most
     * pageSize of them. It also stores the lastTime of the last row read into ConversationModel as
     * the cursor for the next pinned page. A non-positive pageSize or a null context returns an
     * empty list without touching the model.
     */
    @NonNull
    private List<String> getTopUserIds(Context context, int pageSize, long topLastTime) {
        List<String> list = new ArrayList<>();
        if(pageSize <= 0 || context == null){
            return list;
        }
        String[] projection = new String[] { "id", "lastTime" };
        String selection = "myId=? and isTop=?";
        List<String> selectionArgs =  new ArrayList<>();
        selectionArgs.add(Utils.getSessionToken());
        selectionArgs.add(String.valueOf(1));
        // A topLastTime of 0 or below means no bound; otherwise only older pinned rows are
        // returned. For example, 1000 keeps rows with a lastTime below 1000.
        if (topLastTime > 0) {
            selection = selection + " and lastTime <?";
            selectionArgs.add(String.valueOf(topLastTime));
        }
        // The row limit travels inside the sort order string, since this query call has no
        // separate limit argument; a pageSize of 20 gives "lastTime desc LIMIT 20".
        String sortOrder = "lastTime desc LIMIT "+ String.valueOf(pageSize);
        Cursor cursor = SensitiveWrapper.query(context.getContentResolver(),
                HuatianContentProvider.ConversationTableColumns.conversationListUri,
                projection,
                selection,
                selectionArgs.toArray(new String[0]),
                sortOrder,
                "com/netease/huatian/module/conversation/RequestMessageService.class:getConversationTopUserId:(Landroid/content/Context;IJ)Ljava/util/List;");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String userId = cursor.getString(cursor.getColumnIndex("id"));
                    list.add(userId);
                    // Overwritten on every row, so after the loop it holds the oldest time on this
                    // page because rows are sorted descending. With no rows it keeps the value
                    // passed in.
                    topLastTime = cursor.getLong(cursor.getColumnIndex("lastTime"));
                } while (cursor.moveToNext());
            }
            IOUtils.closeQuietly(cursor);
        }
        ConversationModel.setTopLastTime(topLastTime);
        return  list;
    }

    /**
     * The whole build-and-apply runs inside the ConversationTableLock monitor, so it cannot
     * interleave with other code that locks the same class. Notices are routed by type: five
     * system types are keyed by type, while "admin" and "message" are keyed by the other user's
     * id. Notices of any other type save nothing but still update sortWeight.
     */
    private void saveConversations(Context context,
                                   JSONConversationList conversationList,
                                   boolean removeOutdatedConversation,
                                   int filterType) {
        synchronized (ConversationTableLock.class) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            long sortWeight = 0;
            List<Integer> existIds = new ArrayList<>();
            if (conversationList.notices != null) {
                for (JSONConversationList.Notice notice : conversationList.notices) {
                    String type = notice.type;
                    if (TextUtils.equals(type, "driftBottleInNotice") ||
                            TextUtils.equals(type, "digg") ||
                            TextUtils.equals(type, "heed") ||
                            TextUtils.equals(type, "visitor") ||
                            TextUtils.equals(type, "addTrendRemind")) {
                        saveSystemNoticeConversation(context, notice, operations, existIds, filterType);
                    } else if (TextUtils.equals(type, "admin") ||
                            TextUtils.equals(type, "message")) {
                        saveUserNoticeConversation(context, notice, operations, existIds, filterType);
                    }
                    // sortWeight ends up as the weight of the last notice that has a session, or 0
                    // when there are none. It is stored in ConversationModel for paging.
                    JSONConversationList.Session session = notice.session;
                    if (session != null) {
                        sortWeight = session.sortWeight;
                    }
                }
            }
            // Only for the first page. The delete is placed at index 0 so it runs before the
            // inserts queued above and cannot remove them. It clears every unpinned row of this
            // session except those whose _id is in existIds, meaning local rows newer than the
            // server copy. Pinned rows (isTop 1) are never removed here.
            if (removeOutdatedConversation) {
                String selection = "myId=? and isTop=?";
                if(!existIds.isEmpty()){
                    // For example, existIds 5 and 9 append " and _id NOT IN ('5','9')".
                    selection += " and _id NOT IN " + buildIdList(existIds);
                }
                String[] selectionArgs = new String[] { Utils.getSessionToken(),String.valueOf(0)};
                ContentProviderOperation operation = ContentProviderOperation.newDelete(
                        HuatianContentProvider.ConversationTableColumns.conversationListUri)
                        .withSelection(selection, selectionArgs).build();
                operations.add(0, operation);
            }

            ConversationModel.setLastSortWeight(sortWeight);
            // Blocked users have their rows deleted whether or not they are pinned. These deletes
            // are appended, so they run after the inserts and also remove a row this same response
            // just wrote. Bridge event 1096 is sent once when the list is non-empty.
            ArrayList<Long> blockedUserIds = conversationList.blockedUserIds;
            if (blockedUserIds != null && !blockedUserIds.isEmpty()) {
                for (Long id : conversationList.blockedUserIds) {
                    String[] selectionArgs = new String[]{String.valueOf(id.longValue()), Utils.getSessionToken()};
                    ContentProviderOperation operation = ContentProviderOperation.newDelete(
                            HuatianContentProvider.ConversationTableColumns.conversationListUri)
                            .withSelection("id=? and myId=?", selectionArgs).build();
                    operations.add(operation);
                }
                SFBridgeManager.send(1096);
            }
            // The unread direct-message count is pushed to the red point only when both the count
            // and its time are non-negative; a negative value in either skips the update.
            if (conversationList.totalUnreadDirectMessageCount >= 0
                    && conversationList.getTotalUnreadDirectMessageCountTime >= 0) {
                RedPointManager.getInstance()
                        .setCount(RedPointActualType.MESSAGE, conversationList.totalUnreadDirectMessageCount, conversationList.getTotalUnreadDirectMessageCountTime);
            }

            // Applied while still holding the lock, so the table reflects a whole batch or, on an
            // exception, whatever the provider committed before it.
            applyConversationOperations(context.getContentResolver(), operations);
        }
    }

    /**
     * Queues the operations for one conversation with another user and caches that user's
     * head-view data. It writes nothing and records the existing row's _id when the local row is
     * newer than the server's version.
     */
    private void saveUserNoticeConversation(Context context,
                                            JSONConversationList.Notice notice,
                                            List<ContentProviderOperation> operations,
                                            List<Integer> existIds,
                                            int filterType) {
        JSONUser withUser = notice.withUser;
        saveHeadViewData(withUser);
        String[] selectionArgs = new String[]{withUser.id, Utils.getSessionToken()};
        JSONConversationList.Session session = notice.session;
        // The message time is looked up locally by the last message's id. It is -1 when there is
        // no last message or the helper yields -1, and in that case the session's lastTime is
        // used.
        long lastTime = notice.lastMessage != null
                ? ConversationHelper.getLastMessageTime(context, notice.withUser.id, notice.lastMessage.id) : -1;
        if (lastTime == -1) {
            lastTime = session.lastTime;
        }
        Pair<Integer, Long> infoPair =
                ConversationHelper.queryIdAndLastTime(
                        context,
                        "id=? and myId=?",
                        selectionArgs);
        // first is -1 when no local row matches. A local row with a strictly greater lastTime is
        // kept; equal times fall through and are overwritten.
        if (infoPair.first != -1
                && infoPair.second > lastTime) {
            existIds.add(infoPair.first);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("filter_type", filterType);
        values.put("type", notice.type);
        JSONMessage lastMessage = notice.lastMessage;
        values.put("intimacy", notice.affinityLevel);
        values.put("intimacy_switch", notice.isShowAffinitySkin ? 1 : 0);
        values.put("super_like", notice.isExistSuperLike ? 1 : 0);
        values.put("has_pay_unlock", notice.hasPayUnlock ? 1 : 0);
        values.put("lock_content", lastMessage != null ? lastMessage.lockContent : null);
        values.put("conversation_flag", lastMessage != null ? lastMessage.unlocked : null);
        values.put("version", lastMessage != null ? lastMessage.version : null);
        // A missing last message gives type 0, which skips both special branches below.
        int type = lastMessage != null ? NumberUtils.parseInt(lastMessage.type, 0) : 0;
        // Types 7 to 9 map to entries 0 to 2 of default_messages; type 8 with version 0, for
        // example, stores entry 1 as richContent. With version 1 and unlocked equal to 1, the
        // decrypted entry goes to lock_content instead and richContent is not written at all.
        if (type >= 7 && type <= 9 && lastMessage.version == 0) {
            values.put("richContent", context.getResources().getStringArray(R.array.default_messages)[type - 7]);
        } else if (type >= 7 && type <= 9 && lastMessage.version == 1 && lastMessage.unlocked == 1) {
            values.put("lock_content", RsaUtil.decryptString(
                    context.getResources().getStringArray(R.array.default_messages)[type - 7])
            );
        } else {
            values.put("richContent", lastMessage != null ? lastMessage.richContent : null);
        }
        values.put("lastTime", lastTime);
        values.put("unread", session.unread);
        values.put("payType", session.payType);
        values.put("message_type", notice.lastMessage != null ? notice.lastMessage.type : "");
        values.put("id", withUser.id);
        values.put("name", withUser.name);
        values.put("vipType", withUser.vipType);
        values.put("userIsOnline", withUser.userIsOnline);
        values.put("myId", Utils.getSessionToken());
        values.put("isCheckZmcredit", withUser.isCheckZmcredit ? 1 : 0);
        values.put("isCheckVehicle", withUser.isCheckVehicle ? 1 : 0);
        values.put("isCheckOccupation", withUser.isCheckOccupation ? 1 : 0);
        values.put("isCheckEducation", withUser.isCheckEducation ? 1 : 0);
        values.put("isCheckHouse", withUser.isCheckHouse ? 1 : 0);
        values.put("creditRating", withUser.creditRating);
        // The avatar has each "&quot;" turned into a double quote, then everything from the last
        // '#' is dropped; "a.jpg#x" becomes "a.jpg". A null result is stored as an empty string.
        String avatar = StringUtils.replace(withUser.avatar, "&quot;", "\"");
        if (avatar != null) {
            int i = avatar.lastIndexOf('#');
            if (i != -1) {
                avatar = avatar.substring(0, i);
            }
        } else {
            avatar = "";
        }
        values.put("avatar", avatar);
        values.put("draft", DraftHelper.getDraft(withUser.id));
        // A pinned conversation is updated in place, so columns that values does not set, such as
        // isTop, keep their stored values. Any other conversation is deleted and re-inserted,
        // which replaces the whole row.
        if (MessageHelper.isTopConversation(context, withUser.id)) {
            ContentProviderOperation operation = ContentProviderOperation
                    .newUpdate(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                    .withValues(values)
                    .withSelection("id=? and myId=?", selectionArgs).build();
            operations.add(operation);
        } else {
            ContentProviderOperation operation = ContentProviderOperation
                    .newDelete(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                    .withSelection("id=? and myId=?", selectionArgs).build();
            operations.add(operation);
            operation = ContentProviderOperation
                    .newInsert(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                    .withValues(values).build();
            operations.add(operation);
        }
    }

    /**
     * Queues the operations for a system notice. These rows are keyed by notice type rather than
     * user id, and the same rule applies: a newer local row is kept. Otherwise, the old row is
     * always deleted and a new unpinned one inserted. payType is 2 for "driftBottleInNotice" and 0
     * for every other type, and the notice's richContent is stored as the row name.
     */
    private void saveSystemNoticeConversation(Context context,
                                              JSONConversationList.Notice notice,
                                              List<ContentProviderOperation> operations,
                                              List<Integer> existIds,
                                              int filterType) {
        String[] selectionArgs = new String[]{notice.type, Utils.getSessionToken()};
        Pair<Integer, Long> infoPair =
                ConversationHelper.queryIdAndLastTime(
                        context,
                        "type=? and myId=?",
                        selectionArgs);
        if (infoPair.first != -1
                && infoPair.second > notice.lastTime) {
            existIds.add(infoPair.first);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("filter_type", filterType);
        values.put("name", notice.richContent);
        values.put("unread", notice.newItemCount);
        values.put("message_type", notice.lastMessage == null ? "" : notice.lastMessage.type);
        values.put("type", notice.type);
        values.put("myId", Utils.getSessionToken());
        values.put("isTop", 0);
        values.put("lastTime", notice.lastTime);
        if (StringUtils.isEqual("driftBottleInNotice", notice.type)) {
            values.put("payType", 2);
        } else {
            values.put("payType", 0);
        }
        ContentProviderOperation operation = ContentProviderOperation
                .newDelete(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                .withSelection("type=? and myId=?", selectionArgs).build();
        operations.add(operation);
        operation = ContentProviderOperation
                .newInsert(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                .withValues(values).build();
        operations.add(operation);
    }

    /**
     * Message code 2 carries the result code in arg1 (101, 102 or 103); arg2 is filled with -1.
     */
    private void sendLoadResult(int res) {
        Message.obtain(conversationHandler, 2, res, -1).sendToTarget();
    }

    /**
     * Synchronized on the service instance, so two conversation fetches never run at once within
     * it. It runs on a worker thread and uses a blocking network call. onStart fires before the
     * local pinned query, and every path after it ends in exactly one call to onSuccess or onFail,
     * unless onSuccess itself throws.
     */
    @WorkerThread
    private synchronized void fetchConversationList(Context context, int loadCount, long lastTime, long topLastTime, int filterType) {
        ConversationListener listener;
        if (ConversationHelper.isFirstPage(lastTime)) {
            listener = primaryListenerCreator.get();
        } else {
            listener = secondaryListenerCreator.get();
        }
        listener.onStart();
        List<String> topUserIds = getTopUserIds(context, loadCount, topLastTime);
        StringBuilder builder = new StringBuilder();
        // Pinned ids are joined with commas, e.g. "11" and "42" give "11,42"; no pinned rows gives
        // an empty string.
        for (String str : topUserIds) {
            if(builder.length() > 0) {
                builder.append(",");
            }
            builder.append(str);
        }
        String errCode = null;
        try {
            Response<JSONConversationList> response =  HTRetrofitApi
                    .getService()
                    .getConversationListCall(String.valueOf(loadCount), String.valueOf(lastTime), builder.toString(),String.valueOf(filterType))
                    .execute();
            // Success needs both an HTTP success status and a body whose isSuccess holds. Only
            // that path returns early; everything else falls through to the failure statistics and
            // onFail.
            if (response.isSuccessful()) {
                JSONConversationList entity = response.body();
                if (entity != null && entity.isSuccess()) {
                    listener.onSuccess(context, lastTime, entity, filterType);
                    return;
                } else {
                    if(entity != null){
                        errCode = entity.code;
                    }
                }
            }
        } catch (Exception ex){
            L.error(ex);
            ResponseElkBean responseElkBean = new ResponseElkBean();
            responseElkBean.setErrmsg(L.getStackTraceString(ex));
            SendStatistic.recordStatistic("conversation_list_exception", "message",responseElkBean);
        }
        // The server error code is attached only when a body arrived but reported failure;
        // transport errors and empty bodies send the event without a code.
        ResponseElkBean responseElkBean = new ResponseElkBean();
        if (errCode != null) {
            responseElkBean.setResponseCode(errCode);
        }
        SendStatistic.recordStatistic("conversation_list_failed", "message",responseElkBean);
        listener.onFail();
    }

    /**
     * Loads one page of messages with a user, where timeline "0" marks the first page. Bridge
     * event 1018 with true is sent when no messages are stored locally yet, and several later
     * paths send 1018 with false to close that state.
     */
    private void fetchMessageList(Context context,
                                  final String withUserId,
                                  final String timeline,
                                  int loadCount) {
        L.info("RequestMessageService", "requestMessageList withUserId: " + withUserId + " timeline: " + timeline + " pageSize: " + loadCount);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("withUserId", withUserId));
        params.add(new BasicNameValuePair("cursor", timeline));
        params.add(new BasicNameValuePair("pageSize", String.valueOf(loadCount)));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        boolean isFirstLoad = !ConversationHelper.hasLocalMessages(withUserId, context);
        if (isFirstLoad) {
            SFBridgeManager.send(1018, true);
        }
        String jsonString = HttpUtils.postFormLegacy(context, ApiUrls.MESSAGE_LIST, params);
        JSONBase entity = null;
        boolean isSuccess = false;
        if (jsonString != null) {
            try {
                JSONMsgList entity1 = GsonUtil.fromJson(jsonString, JSONMsgList.class);
                entity = entity1;
                if (entity1 != null && entity1.isSuccess()) {
                    isSuccess = true;
                    SFBridgeManager.send(1098, entity1.withUser);
                    ArrayList<JSONMsgList.JSONMsgItem> messages = entity1.messages;
                    int count = messages == null ? 0 : messages.size();
                    // Only the first page sends message code 3 with the user id, the returned
                    // count and the super-like flag, for the handler to relay.
                    if ("0".equals(timeline)) {
                        Bundle data = new Bundle();
                        data.putString("userId", withUserId);
                        data.putInt("count", count);
                        data.putBoolean("superLike", entity1.isExistSuperLike);
                        Message message = Message.obtain(conversationHandler, 3);
                        message.setData(data);
                        message.sendToTarget();
                    }
                    // More pages are assumed whenever a full page came back. With loadCount 20, 20
                    // messages set hasMore to true and 15 set it to false.
                    if (count >= loadCount) {
                        ConversationHelper.setHasMore(withUserId, true);
                    } else {
                        ConversationHelper.setHasMore(withUserId, false);
                    }
                    if (L.isDebug) {
                        L.info("RequestMessageService", "method->requestMessageList hasMore: " + (count >= loadCount));
                    }
                    if (entity1.withUser.invalidAvatarMsgReject) {
                        SFBridgeManager.send(1025, entity1);
                    }
                    // Pay-unlock details and the balance are captured in final locals and
                    // dispatched on the handler's thread.
                    final JSONMsgList.PayUnlock payUnlock = entity1.payUnlock;
                    if (payUnlock != null) {
                        final int balance = entity1.balance;
                        conversationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ConversationLoadWatcher.getInstance().dispatchPayUnlockInfoLoaded(payUnlock, balance, withUserId);
                            }
                        });
                    }
                    if ("0".equals(timeline)) {
                        final JSONMsgList msgList = entity1;
                        conversationHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ConversationLoadWatcher.getInstance().dispatchMsgListLoaded(msgList);
                            }
                        });
                    }
                    // An empty page marks the user's messages as loaded and returns before
                    // inserting anything and before event 1002. isSuccess is already true, so no
                    // failure statistic is sent.
                    if (entity1.messages == null || entity1.messages.size() == 0) {
                        if (!ConversationHelper.hasLocalMessages(withUserId, context)) {
                            SFBridgeManager.send(1018, false);
                        }
                        ConversationHelper.setMarkMessageLoaded(withUserId, true);
                        return;
                    }
                    MessageHelper.insertMsgToDataBase(context, withUserId, timeline, entity1);
                } else if (!ConversationHelper.hasLocalMessages(withUserId, context)) {
                    SFBridgeManager.send(1018, false);
                }
                // Sent for any parsed response, whether or not it reported success. A body that
                // parses to null is passed on as null.
                SFBridgeManager.send(1002, entity1);
            } catch (Exception ex) {
                L.error("RequestMessageService", "method->requestMessageList exception:　" + ex);
                SFBridgeManager.send(1018, false);
            }
        } else {
            SFBridgeManager.send(1018, false);
        }
        // Failure statistics carry the raw response text and, when a body was parsed, its error
        // code.
        if(!isSuccess) {
            ResponseElkBean responseElkBean = new ResponseElkBean();
            if(entity != null) {
                responseElkBean.setResponseCode(entity.code);
            }
            responseElkBean.setErrmsg(jsonString);
            SendStatistic.recordStatistic("message_list_failed", "message", responseElkBean);
        }
    }

    /**
     * Caches avatar, avatar box and sex under the user's id for head views; a null user is only
     * logged.
     */
    private void saveHeadViewData(JSONUser jsonUser) {
        if (jsonUser != null) {
            HeadViewBean headViewBean = new HeadViewBean(jsonUser.avatar, jsonUser.avatarBox, jsonUser.sex);
            HeadDataMonitorHelper.getInstance().putHeadViewBean(jsonUser.id, headViewBean);
        } else {
            L.error("RequestMessageService", " method->saveHeadViewData error jsonUser: null");
        }
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }


    /**
     * Dispatches on "task_type": 1 loads conversations and 2 loads messages, while any other value
     * only logs a warning. Defaults are page size 20, lastTime and topLastTime 0, filter 0, cursor
     * "0" and an empty user id. Without a network the fetch is skipped entirely, so no listener
     * runs and no result code reaches the handler.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent == null) {
            L.error("RequestMessageService", "method->onHandleIntent intent is null");
            return;
        }
        Bundle bundle = intent.getExtras();
        int type = BundleUtils.getIntOrDefault(bundle, "task_type", 0);
        if (type == 1) {
            long lastTime = BundleUtils.getLongOrDefault(bundle, "last_time", 0);
            long topLastTime = BundleUtils.getLongOrDefault(bundle, "top_last_time", 0);
            int filterType = BundleUtils.getIntOrDefault(bundle, "filter_type", 0);
            int pageSize = BundleUtils.getIntOrDefault(bundle, "page_size", 20);
            L.info("RequestMessageService", "ConversationTask arrive, lastTime: " + lastTime);
            if (NetworkUtils.isNetworkAvailable(this)) {
                fetchConversationList(this, pageSize, lastTime, topLastTime, filterType);
            }
        } else if (type == 2) {
            String messageCursor = BundleUtils.getStringOrDefault(bundle, "message_cursor", "0");
            int pageSize = BundleUtils.getIntOrDefault(bundle, "page_size", 20);
            String withUserId = BundleUtils.getStringOrDefault(bundle, "with_user_id", "");
            L.info("RequestMessageService", "MessageTask arrive, withUserId: "+withUserId);
            if (NetworkUtils.isNetworkAvailable(this)) {
                fetchMessageList(this, withUserId, messageCursor, pageSize);
            }
        } else {
            L.warn("RequestMessageService", "method->onHandleIntent type is error,type: " + type);
        }
    }

    /**
     * Callbacks for one conversation-list fetch. onStart runs before the request; onSuccess
     * receives the parsed list together with the request's lastTime and filter type, and onFail
     * runs for any failure.
     */
    interface ConversationListener {
        void onStart();

        void onSuccess(Context context, long timestamp, JSONConversationList entity, int type);

        void onFail();
    }


    /**
     * A static nested class, so it holds no reference to the service. It relays worker results to
     * ConversationLoadWatcher, and message codes other than 2 and 3 are ignored.
     */
    private static class RequestMessageServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConversationLoadWatcher watcher = ConversationLoadWatcher.getInstance();
            // 3: first page of messages loaded, 2: conversation list load result
            switch (msg.what) {
                case 3:
                    Bundle data = msg.getData();
                    watcher.dispatchMessageLoaded(BundleUtils.getStringOrDefault(data,"userId",""),
                            BundleUtils.getIntOrDefault(data,"count",0),
                            BundleUtils.getBooleanOrDefault(data,"superLike",false));
                    break;
                case 2:
                    watcher.dispatchHasMore(msg.arg1);
                    // The loading-more flag is cleared for every result code, including the 103
                    // failure.
                    ConversationModel.getInstance().setLoadingMore(false);
                    break;
            }
        }
    }
}
