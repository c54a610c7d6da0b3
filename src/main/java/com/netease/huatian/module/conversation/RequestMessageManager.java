/*
 * Fetches conversation-list pages and per-user message timelines from the server, stores
 * conversation rows in the app's content provider, and reports progress to
 * ConversationLoadWatcher. onHandleIntent is the entry point; startConversationTask and
 * startMessageTask build its Bundle and call it directly on the singleton, on the caller's thread.
 * For a conversation task, requestConversationList gathers the local pinned ids, calls the
 * service, and hands the reply to one of two listeners that write a batch of
 * ContentProviderOperations through saveConversations. For a message task, requestMessageList
 * updates has-more flags and inserts messages through MessageHelper. Results for both reach the UI
 * side through the handler (message codes 2 and 3) or through runnables posted to it.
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
import android.text.TextUtils;
import android.util.Pair;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.componentlib.service.ILazyCreator;
import com.netease.huatian.R;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.RsaUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.http.core.support.BasicNameValuePair;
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
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RequestMessageManager {

    /**
     * Eager singleton created at class initialisation; the private constructor makes this the only
     * instance, and getInstance returns it.
     */
    private static RequestMessageManager sInstance = new RequestMessageManager();
    /**
     * Built with Handler's no-argument constructor, so it is bound to the Looper of whichever
     * thread initialises this class, and that thread must have one.
     */
    private RequestMessageManagerHandler handler = new RequestMessageManagerHandler();

    /**
     * Listener used for the first page, as chosen by ConversationHelper.isFirstPage in
     * requestConversationList; it is obtained through get() there.
     */
    private ILazyCreator<ConversationListener> primaryListenerCreator = new ILazyCreator<ConversationListener>() {
        @Override
        protected ConversationListener create() {
            return new ConversationListener() {
                @Override
                public void onStart() {
                    // Runs before the request is sent, so red-point counts start loading and the
                    // load state is 1 while the page is in flight.
                    RedPointHelper.asyncLoadNewCounts();
                    ConversationModel.setLoadState(1);
                }

                @Override
                public void onSuccess2(final Context context, long lastTime, final JSONConversationList jsonDataList, int filterType) {
                    // Saves with overwriteUnreadCount true, so the batch begins with a delete of
                    // this session's non-pinned rows that the reply does not keep.
                    RequestMessageManager.this.saveConversations(context, jsonDataList, true, filterType);
                    ConversationModel.setLoadState(2);
                    // The status travels as arg1 of handler message 2: 101 when the server reports
                    // more sessions, 102 when it does not.
                    int status = jsonDataList.hasMoreSession ? 101 : 102;
                    sendLoadResult(status);
                    SFBridgeManager.send(1095);
                }

                @Override
                public void onFailure() {
                    // Resets the load state to 0; unlike the secondary listener, no load result is
                    // sent here.
                    ConversationModel.setLoadState(0);
                    SFBridgeManager.send(1095);
                }
            };
        }
    };

    /**
     * Listener for later pages; it does nothing on start and keeps existing rows when it saves.
     */
    private ILazyCreator<ConversationListener> secondaryListenerCreator = new ILazyCreator<ConversationListener>() {
        @Override
        protected ConversationListener create() {
            return new ConversationListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess2(Context context, long lastTime, JSONConversationList jsonDataList, int filterType) {
                    RequestMessageManager.this.saveConversations(context, jsonDataList, false, filterType);
                    int status = jsonDataList.hasMoreSession ? 101 : 102;
                    sendLoadResult(status);
                }

                @Override
                public void onFailure() {
                    // Status 103 goes out only from this listener, so a failed later page still
                    // reaches dispatchHasMore and clears the loading flag in the handler.
                    sendLoadResult(103);
                }
            };
        }
    };


    private RequestMessageManager() {
    }

    /**
     * Builds a SQL IN list with each id quoted, e.g. [3, 7] gives "('3','7')"; an empty list gives
     * "()", but the only caller passes a non-empty list.
     */
    private String buildIdList(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        boolean isFirst = true;
        for (Integer id : ids) {
            if (!isFirst) {
                sb.append(",");
            }
            sb.append("'");
            sb.append(id);
            sb.append("'");

            isFirst = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Runs all queued operations as one applyBatch on the provider authority, so they apply in
     * list order. When the list is empty, it sends an empty bulkInsert to the conversation URI
     * instead. Exceptions are logged and swallowed, so callers never learn that a save failed.
     */
    private void applyOperations(ContentResolver cr, ArrayList<ContentProviderOperation> ops) {
        try {
            if (ops.size() > 0) {
                cr.applyBatch("com.netease.huatian.provider",
                        ops);
            } else {
                ContentValues[] bulkCVs = {};
                cr.bulkInsert(
                        HuatianContentProvider.ConversationTableColumns.conversationListUri,
                        bulkCVs);
            }
        } catch (Exception e) {
            L.error(e);
        }
    }

    @NonNull
    private List<String> getTopConversationIds(Context context, int size, long lastTime) {
        List<String> topConversationUserIds = new ArrayList<>();
        // An early return here leaves ConversationModel's top lastTime untouched.
        if (size <= 0 || context == null) {
            return topConversationUserIds;
        }
        final String[] projOtherJobs = { //
                "id",//
                "lastTime",//
                };
        // LIMIT is appended to the sort clause because the query call has no separate limit
        // argument; e.g. size 20 gives "lastTime desc LIMIT 20".
        final String orderByLastTime = "lastTime desc LIMIT " + String.valueOf(size);
        List<String> selectionArgs = new ArrayList<>();
        String selection = "myId=? and isTop=?";
        selectionArgs.add(Utils.getSessionToken());
        selectionArgs.add(String.valueOf(1));
        if (lastTime > 0) {
            selection += " and lastTime <?";
            selectionArgs.add(String.valueOf(lastTime));
        }
        final Cursor cursor = SensitiveWrapper.query(context.getContentResolver(), HuatianContentProvider.ConversationTableColumns.conversationListUri,
                projOtherJobs, selection, selectionArgs.toArray(new String[0]),
                orderByLastTime,
                "com/netease/huatian/module/conversation/RequestMessageManager.class:getConversationTopUserId:(Landroid/content/Context;IJ)Ljava/util/List;");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    topConversationUserIds.add(cursor.getString(cursor
                            .getColumnIndex("id")));
                    // Overwritten on each row, so after the loop it holds the last row's value,
                    // the smallest one. Example: rows at 500, 400 and 300 leave 300, and the next
                    // page passes 300 to fetch only older pinned rows.
                    lastTime = cursor.getLong(cursor
                            .getColumnIndex("lastTime"));
                } while (cursor.moveToNext());
            }
            IOUtils.closeQuietly(cursor);
        }
        // With no matching rows the incoming lastTime is stored unchanged, so repeating the call
        // with that value returns nothing again.
        ConversationModel.setTopLastTime(lastTime);
        return topConversationUserIds;
    }

    public static RequestMessageManager getInstance() {
        return sInstance;
    }

    /**
     * Turns one server page into a single provider batch while holding the ConversationTableLock
     * class monitor, so it cannot interleave with other code that locks on that class. The helpers
     * add to operationList and record in existingIndexes the _id of every row that must survive
     * the first-page delete.
     */
    private void saveConversations(Context context, JSONConversationList jsonDataList, boolean overwriteUnreadCount, int filterType) {
        synchronized (ConversationTableLock.class) {
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            List<Integer> existingIndexes = new ArrayList<>();
            long lastSortWeight = 0;
            if (jsonDataList.notices != null) {
                // Notice types outside the seven listed below write nothing, but their session's
                // sortWeight is still read.
                for (final JSONConversationList.Notice notice : jsonDataList.notices) {
                    final String type = notice.type;
                    if (TextUtils.equals(type, "driftBottleInNotice")
                            || TextUtils.equals(type, "digg")
                            || TextUtils.equals(type, "heed")
                            || TextUtils.equals(type, "visitor")
                            || TextUtils.equals(type, "addTrendRemind")) {
                        saveSystemNotice(context, notice, operationList, existingIndexes, filterType);
                    } else if (TextUtils.equals(type, "admin")
                            || TextUtils.equals(type, "message")) {
                        saveNoticeConversation(context, notice, operationList, existingIndexes, filterType);
                    }

                    if (notice.session != null) {
                        // Ends as the sortWeight of the last notice that has a session, or 0 when
                        // none does, and that value is passed to ConversationModel.
                        lastSortWeight = notice.session.sortWeight;
                    }
                }
            }
            // True only for the first page. The delete then removes every non-pinned row of this
            // session whose _id the helpers did not record, so conversations absent from the reply
            // disappear.
            if (overwriteUnreadCount) {
                String selCond = "myId=? and isTop=?";
                String[] args = {Utils.getSessionToken(), String.valueOf(0)};
                if (!existingIndexes.isEmpty()) {
                    selCond = selCond.concat(" and _id NOT IN "
                            + buildIdList(existingIndexes));
                }
                // Inserted at index 0 so it runs before the inserts queued by the helpers;
                // appended at the end, it would also remove those new rows, whose _ids are not in
                // existingIndexes.
                operationList.add(0, ContentProviderOperation.newDelete(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                        .withSelection(selCond, args).build());
            }

            ConversationModel.setLastSortWeight(lastSortWeight);

            // 清除拉黑用户的会话
            if (jsonDataList.blockedUserIds != null && !jsonDataList.blockedUserIds.isEmpty()) {
                String where = "id=? and myId=?";
                // These deletes are appended after the inserts and updates, so a blocked user's
                // row is removed even if this same page just wrote it.
                for (long blockedId : jsonDataList.blockedUserIds) {
                    String[] params = {String.valueOf(blockedId), Utils.getSessionToken()};
                    operationList.add(ContentProviderOperation.newDelete(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                            .withSelection(where, params)
                            .build());
                }
                SFBridgeManager.send(1096);
            }

            // A negative count or timestamp from the server skips the red-point update entirely.
            if (jsonDataList.totalUnreadDirectMessageCount >= 0 && jsonDataList.getTotalUnreadDirectMessageCountTime >= 0) {
                RedPointManager.getInstance().setCount(RedPointActualType.MESSAGE, jsonDataList.totalUnreadDirectMessageCount, jsonDataList.getTotalUnreadDirectMessageCountTime);
            }

            applyOperations(context.getContentResolver(),
                    operationList);
        }
    }

    /**
     * Queues an insert or update for a user conversation keyed by the peer's id and the session
     * token, unless the stored row is newer than the server's data.
     */
    private void saveNoticeConversation(Context context, JSONConversationList.Notice notice,
                                        List<ContentProviderOperation> operationList, List<Integer> existingIndexes, int filterType) {
        JSONUser user = notice.withUser;
        // Head-view data is cached even when the row write is skipped below.
        saveHeadViewData(user);
        String selCond = "id=? and myId=?";
        String[] args = {user.id, Utils.getSessionToken()};

        JSONConversationList.Session session = notice.session;
        // The timestamp stored is the last message's time from ConversationHelper when it returns
        // something other than -1. With no last message, or a result of -1, the session's lastTime
        // is used.
        long tmpLastTime = notice.lastMessage != null
                ? ConversationHelper.getLastMessageTime(context, notice.withUser.id, notice.lastMessage.id) : -1;
        long lastTimeInDataBase = tmpLastTime == -1 ? session.lastTime : tmpLastTime;
        Pair<Integer, Long> idAndLastTime = ConversationHelper.queryIdAndLastTime(context, selCond, args);
        // A stored row is kept only when it is strictly newer. Example: stored 1000 against server
        // 900 keeps the row and records its _id; at 1000 against 1000 the row is rewritten.
        if (idAndLastTime.first != -1 && idAndLastTime.second > lastTimeInDataBase) {
            existingIndexes.add(idAndLastTime.first);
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
        // A missing last message gives type 0, which keeps the type 7–9 branches below from
        // touching lastMessage.
        int type = lastMessage != null ? NumberUtils.parseInt(lastMessage.type, 0) : 0;
        // Types 7, 8 and 9 map to entries 0, 1 and 2 of R.array.default_messages (type - 7).
        if (type >= 7 && type <= 9 && lastMessage.version == 0) {
            values.put("richContent", context.getResources().getStringArray(R.array.default_messages)[type - 7]);
        } else if (type >= 7 && type <= 9 && lastMessage.version == 1 && lastMessage.unlocked == 1) {
            //如果已解锁,显示的是默认的文案
            String content = context.getResources().getStringArray(R.array.default_messages)[type - 7];
            // This put replaces the lock_content stored a few lines above, because a later put of
            // the same key in ContentValues wins.
            String encryptContent = RsaUtil.encryptString(content);
            values.put("lock_content", encryptContent);
        } else {
            values.put("richContent",
                    lastMessage != null ? lastMessage.richContent : null);
        }
        values.put("lastTime",
                lastTimeInDataBase);
        values.put("unread",
                session.unread);
        values.put("payType",
                session.payType);
        values.put("message_type",
                notice.lastMessage != null ? notice.lastMessage.type : "");
        // The session token is stored as myId, matching the selections elsewhere in this file that
        // scope every query and delete to the current session.
        values.put("id", user.id);
        values.put("name", user.name);
        values.put("vipType", user.vipType);
        values.put("userIsOnline", user.userIsOnline);
        values.put("myId", Utils.getSessionToken());
        values.put("isCheckZmcredit", user.isCheckZmcredit ? 1 : 0);
        values.put("isCheckVehicle", user.isCheckVehicle ? 1 : 0);
        values.put("isCheckOccupation", user.isCheckOccupation ? 1 : 0);
        values.put("isCheckEducation", user.isCheckEducation ? 1 : 0);
        values.put("isCheckHouse", user.isCheckHouse ? 1 : 0);
        values.put("creditRating", user.creditRating);
        String iamgeUrl = "";
        // Converts &quot; back to quotes, then drops everything from the last '#', e.g. "a.jpg#x"
        // becomes "a.jpg". A null avatar is stored as an empty string.
        String avatar = StringUtils.replace(user.avatar, "&quot;", "\"");
        if (avatar != null) {
            int index = avatar.lastIndexOf('#');
            if (index != -1) {
                iamgeUrl = avatar.substring(0, index);
            } else {
                iamgeUrl = avatar;
            }
        }
        values.put("avatar", iamgeUrl);
        // The saved draft for this peer is copied into the row, so rewriting the row from server
        // data keeps the draft.
        values.put("draft", DraftHelper.getDraft(user.id));
        if (ConversationHelper.isConversationExist(user.id, context)) {
            // updated in place, so the first page's delete of the other rows must spare it
            existingIndexes.add(idAndLastTime.first);
            operationList.add(ContentProviderOperation
                    .newUpdate(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                    .withValues(values).withSelection(selCond, args).build());
        } else {
            // Deleting any row with this id and myId before the insert keeps one row per peer and
            // session.
            operationList.add(ContentProviderOperation
                    .newDelete(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                    .withSelection(selCond, args).build());
            operationList.add(ContentProviderOperation
                    .newInsert(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                    .withValues(values).build());
        }
    }

    /**
     * Queues a delete-then-insert for a system notice row keyed by notice type and session.
     * Because the row is always recreated, it gets a fresh _id and isTop is forced to 0.
     */
    private void saveSystemNotice(Context context, JSONConversationList.Notice notice,
                                  List<ContentProviderOperation> operationList, List<Integer> existingIndexes, int filterType) {
        String selCond = "type=? and myId=?";
        String[] args = {notice.type, Utils.getSessionToken()};
        Pair<Integer, Long> idAndLastTime = ConversationHelper.queryIdAndLastTime(context, selCond,
                args);
        // Uses the same strictly-newer rule as user conversations, comparing against the notice's
        // own lastTime.
        if (idAndLastTime.first != -1 && idAndLastTime.second > notice.lastTime) {
            existingIndexes.add(idAndLastTime.first);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("filter_type", filterType);
        // For system notices the name column holds the notice text, which is shown as the row
        // title.
        values.put("name", notice.richContent);
        values.put("unread", notice.newItemCount);
        values.put("message_type", notice.lastMessage != null ? notice.lastMessage.type : "");
        values.put("type", notice.type);
        values.put("myId", Utils.getSessionToken());
        values.put("isTop", 0);
        values.put("lastTime", notice.lastTime);
        // The drift-bottle notice gets payType 2 and every other system type gets 0.
        if (!StringUtils.isEqual("driftBottleInNotice", notice.type)) {
            values.put("payType", 0);
        } else {
            // 漂流瓶
            values.put("payType", 2);
        }

        operationList.add(ContentProviderOperation
                .newDelete(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                .withSelection(selCond, args).build());
        operationList.add(ContentProviderOperation
                .newInsert(HuatianContentProvider.ConversationTableColumns.conversationListUri)
                .withValues(values).build());
    }

    private void sendLoadResult(int status) {
        // Sends message 2 with the status in arg1 (arg2 unused), which the handler turns into
        // dispatchHasMore and a cleared loading flag.
        Message.obtain(handler, 2, status, -1).sendToTarget();
    }

    @WorkerThread
    private synchronized void requestConversationList(final Context context, final int pageSize, final long lastTime, long topLastTime, final int filterType) {
        final ConversationListener listener;
        if (ConversationHelper.isFirstPage(lastTime)) {
            listener = primaryListenerCreator.get();
        } else {
            listener = secondaryListenerCreator.get();
        }
        // onStart runs synchronously on the calling thread, before the local query and the
        // request.
        listener.onStart();
        List<String> topIdsList = getTopConversationIds(context, pageSize, topLastTime);
        // Joins pinned ids with commas, e.g. ["a", "b"] gives "a,b", and an empty list gives an
        // empty string.
        StringBuilder sb = new StringBuilder();
        for (String topId : topIdsList) {
            if (sb.length() > 0) sb.append(",");
            sb.append(topId);
        }
        String topIds = sb.toString();
        // The paging cursors lastTime and pageSize, the pinned ids and the filter are all sent as
        // strings. The reply is observed on SchedulerProvider's main scheduler, so
        // saveConversations runs there.
        HTRetrofitApi.getService().getConversationList(
                String.valueOf(pageSize),
                String.valueOf(lastTime),
                topIds,
                String.valueOf(filterType))
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONConversationList>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(JSONConversationList jsonDataList) {
                        // A null reply fails without a statistic. A non-null reply with a failed
                        // status records its code under conversation_list_failed before failing.
                        if (jsonDataList != null && jsonDataList.isSuccess()) {
                            listener.onSuccess2(context, lastTime, jsonDataList, filterType);
                        } else {
                            if (jsonDataList != null) {
                                ResponseElkBean bean = new ResponseElkBean();
                                bean.setResponseCode(jsonDataList.code);
                                SendStatistic.recordStatistic("conversation_list_failed", "message", bean);
                            }
                            listener.onFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors log the stack trace into the statistic bean and then
                        // take the same onFailure path.
                        L.error(e);
                        ResponseElkBean bean = new ResponseElkBean();
                        bean.setErrmsg(L.getStackTrace(e));
                        SendStatistic.recordStatistic("conversation_list_exception", "message", bean);
                        listener.onFailure();
                    }
                });
    }

    /**
     * Loads one page of the timeline with a given peer. A cursor of "0" is treated as the first
     * page, which also notifies the watcher. The reply drives the has-more flag, the loaded mark
     * and the database insert.
     */
    private void requestMessageList(final Context context, final String withUserId, final String cursor, final int pageSize) {
        L.info("RequestMessageManager", "requestMessageList withUserId: " + withUserId + " timeline: " + cursor + " pageSize: " + pageSize);
        List<BasicNameValuePair> postParams = new ArrayList<>();
        postParams.add(new BasicNameValuePair("withUserId", withUserId));
        postParams.add(new BasicNameValuePair("cursor", cursor));
        postParams.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        postParams.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        // The boolean event is sent as true only when nothing is stored locally for this peer;
        // each later path that sends false checks the same condition, except onError.
        if (!ConversationHelper.hasLocalMessages(withUserId, context)) {
            SFBridgeManager.send(1018, true);
        }
        HTRetrofitApi.getService().getMessageTimeline(withUserId, cursor, pageSize)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONMsgList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(JSONMsgList jsonDataList) {
                        if (jsonDataList != null && jsonDataList.isSuccess()) {
                            SFBridgeManager.send(1098, jsonDataList.withUser);
                            int count = jsonDataList.messages == null ? 0 : jsonDataList.messages.size();
                            // Only the first page sends handler message 3, carrying the peer id,
                            // the message count and the super-like flag that handleMessage
                            // unpacks.
                            if ("0".equals(cursor)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("userId", withUserId);
                                bundle.putInt("count", count);
                                bundle.putBoolean("superLike", jsonDataList.isExistSuperLike);
                                Message message = Message.obtain(handler, 3);
                                message.setData(bundle);
                                message.sendToTarget();
                            }
                            // 是否还有消息用count的个数来判断
                            if (count >= pageSize) {
                                ConversationHelper.setHasMore(withUserId, true);
                            } else {
                                ConversationHelper.setHasMore(withUserId, false);
                            }
                            if (L.isDebug) {
                                L.info("RequestMessageManager", "method->requestMessageList hasMore: " + (count >= pageSize));
                            }
                            if (jsonDataList.withUser.invalidAvatarMsgReject) {
                                SFBridgeManager.send(1025, jsonDataList);
                            }
                            if (jsonDataList.payUnlock != null) {
                                final JSONMsgList.PayUnlock payUnlock = jsonDataList.payUnlock;
                                final int balance = jsonDataList.balance;
                                // Posted to the handler rather than called inline, so the dispatch
                                // runs on the handler's thread in a later message.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConversationLoadWatcher.getInstance().dispatchPayUnlockInfoLoaded(payUnlock, balance, withUserId);
                                    }
                                });

                            }
                            if ("0".equals(cursor)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ConversationLoadWatcher.getInstance().dispatchMsgListLoaded(jsonDataList);
                                    }
                                });
                            }

                            // An empty page marks the peer's messages as loaded and returns early,
                            // so neither MessageHelper's insert nor the closing 1002 event happens
                            // for it.
                            if (jsonDataList.messages == null || jsonDataList.messages.size() == 0) {
                                if (!ConversationHelper.hasLocalMessages(withUserId, context)) {
                                    SFBridgeManager.send(1018, false);
                                }
                                ConversationHelper.setMarkMessageLoaded(withUserId, true);
                                return;
                            }

                            // The cursor is passed along so MessageHelper can tell a first page
                            // from an older one.
                            MessageHelper.insertMsgToDataBase(context, withUserId, cursor, jsonDataList);
                        } else {
                            if (!ConversationHelper.hasLocalMessages(withUserId, context)) {
                                SFBridgeManager.send(1018, false);
                            }
                            ResponseElkBean bean = new ResponseElkBean();
                            if (jsonDataList != null) {
                                bean.setResponseCode(jsonDataList.code);
                                bean.setErrmsg(jsonDataList.apiErrorMessage);
                            }
                            // Recorded even for a null reply, with an empty bean. The 1002 event
                            // below still fires and carries that null.
                            SendStatistic.recordStatistic("message_list_failed", "message", bean);
                        }
                        SFBridgeManager.send(1002, jsonDataList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Sends false without checking local messages, and records code "-1000"
                        // with the exception's message.
                        SFBridgeManager.send(1018, false);
                        ResponseElkBean bean = new ResponseElkBean();
                        bean.setResponseCode("-1000");
                        bean.setErrmsg(e.getMessage());
                        SendStatistic.recordStatistic("message_list_failed", "message", bean);
                    }
                });

    }

    /**
     * 拉取完头像信息后通知需要更新头像的控件
     */
    private void saveHeadViewData(JSONUser jsonUser) {
        // Caches avatar, avatar box and sex by user id so that head views watching
        // HeadDataMonitorHelper can refresh; a null user is only logged.
        if (jsonUser != null) {
            HeadViewBean bean = new HeadViewBean(jsonUser.avatar, jsonUser.avatarBox, jsonUser.sex);
            HeadDataMonitorHelper.getInstance().putHeadViewBean(jsonUser.id, bean);
        } else {
            L.warn("RequestMessageManager", " method->saveHeadViewData error jsonUser: null");
        }
    }

    /**
     * Page size is fixed at 20. onHandleIntent runs synchronously, including the local pinned-row
     * query, so this should be called from a worker thread.
     */
    public static void startConversationTask(final Context context, long lastTime, long topLastTime, int filterType) {
        Intent task = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("task_type", 1);
        bundle.putLong("last_time", lastTime);
        bundle.putLong("top_last_time", topLastTime);
        bundle.putInt("filter_type", filterType);
        bundle.putInt("page_size", 20);
        task.putExtras(bundle);
        // The task never goes through an Android component; the Intent only carries the Bundle to
        // onHandleIntent on this thread.
        getInstance().onHandleIntent(task);
    }

    /**
     * endTimeStamp becomes the message cursor; passing "0" requests the newest page and triggers
     * the first-page notifications.
     */
    public static void startMessageTask(Context context, String userId, String endTimeStamp) {
        Intent task = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("task_type", 2);
        bundle.putString("with_user_id", userId);
        bundle.putString("message_cursor", endTimeStamp);
        bundle.putInt("page_size", 20);
        bundle.putInt("message_task_priority", 1);
        task.putExtras(bundle);
        getInstance().onHandleIntent(task);
    }

    /**
     * Intent参数
     * 1:task_type:任务类型：1 会话列表任务；2 消息列表任务
     * 2:last_time:会话列表任务：当前会话列表末尾的lastTime
     * 3:message_cursor:消息列表：当前末尾的消息的时间戳，默认"0"
     * 4:with_user_id:消息列表：对方的userId
     * 5:page_size:页大小
     * 6:message_task_priority:消息列表：消息的任务优先级
     */
    public void onHandleIntent(@NonNull Intent intent) {
        // Missing extras fall back to defaults below: task type 0 is logged as an error, times
        // default to 0, page size to 20 and the message cursor to "0".
        if (intent == null) {
            L.warn("RequestMessageManager", "method->onHandleIntent intent is null");
            return;
        }
        Bundle bundle = intent.getExtras();
        int taskType = BundleUtils.getIntOrDefault(bundle, "task_type", 0);
        if (taskType == 1) {
            long lastTime = BundleUtils.getLongOrDefault(bundle, "last_time", 0L);
            // top last time
            long lastTime2 = BundleUtils.getLongOrDefault(bundle, "top_last_time", 0L);
            int filterType = BundleUtils.getIntOrDefault(bundle, "filter_type", 0);
            int pageSize = BundleUtils.getIntOrDefault(bundle, "page_size", 20);
            L.info("RequestMessageManager", "ConversationTask arrive, lastTime: " + lastTime);
            // Without a network connection the task is dropped silently: no listener callback
            // runs, so no load result or state change is sent.
            if (NetworkUtils.isNetworkAvailable(AppUtil.getApplication())) {
                // The application context is used instead of any caller's context, so the request
                // does not hold on to a caller's context.
                requestConversationList(AppUtil.getApplication(), pageSize, lastTime, lastTime2, filterType);
            }
        } else if (taskType == 2) {
            String messageCursor = BundleUtils.getStringOrDefault(bundle, "message_cursor", "0");
            int pageSize = BundleUtils.getIntOrDefault(bundle, "page_size", 20);
            String withUserId = BundleUtils.getStringOrDefault(bundle, "with_user_id", "");
            L.info("RequestMessageManager", "MessageTask arrive, withUserId: " + withUserId);
            if (NetworkUtils.isNetworkAvailable(AppUtil.getApplication())) {
                requestMessageList(AppUtil.getApplication(), withUserId, messageCursor, pageSize);
            }
        } else {
            L.error("RequestMessageManager", "method->onHandleIntent type is error,type: " + taskType);
        }
    }

    /**
     * Callback contract for one conversation-page request: onStart before the query, then exactly
     * one of onSuccess2 or onFailure from the network reply.
     */
    interface ConversationListener {
        void onStart();

        void onSuccess2(Context context, long lastTime, JSONConversationList jsonDataList, int filterType);

        void onFailure();
    }

    /**
     * Static nested class, so it holds no reference to the manager. what 2 carries a load status
     * in arg1, and what 3 carries a Bundle from the first message page; other codes are ignored.
     */
    private static class RequestMessageManagerHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ConversationLoadWatcher watcher = ConversationLoadWatcher.getInstance();
            switch (message.what) {
                case 2:
                    final int status = message.arg1;
                    watcher.dispatchHasMore(status);
                    // Status 101, 102 or 103 all end the loading state; the primary listener's
                    // failure path never reaches here.
                    ConversationModel.getInstance().setLoading(false);
                    break;
                case 3:
                    final Bundle bundle = message.getData();
                    // Keys match those written in requestMessageList; absent keys fall back to an
                    // empty id, zero count and false.
                    final String userId = BundleUtils.getStringOrDefault(bundle, "userId", "");
                    final int count = BundleUtils.getIntOrDefault(bundle, "count", 0);
                    final boolean superLike = BundleUtils.getBooleanOrDefault(bundle, "superLike", false);
                    watcher.dispatchMessageLoaded(userId, count, superLike);
                    break;
            }
        }
    }
}
