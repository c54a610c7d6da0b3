/*
 * Handles push broadcasts whose "message" extra is a JSON array of entries. The first entry's
 * message.content is parsed as JSON and routed by its type: chatFullSiteCall becomes a
 * notification in the background, or an in-app call plus a socket acknowledgement in the
 * foreground, while pushTrack goes to PushTracker. On topics ending in "specify", messages not
 * addressed to the stored user id are dropped; the rest go to the push client's handleMessage, and
 * square comment or vote pushes are then handled locally. Everything else goes to
 * MessageDispatcher, after which the app is flagged foreground and the socket is started.
 */
package com.netease.huatian.module.conversation;

import android.content.BroadcastReceiver;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.common.socketcore.socket.SocketCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.common.socketcore.socket.starter.SocketStarter;
import com.netease.huatian.APP;
import com.netease.huatian.common.log.L;
import com.netease.huatian.module.notify.ModuleHelper;
import com.netease.huatian.module.publish.PublishConstants;
import com.netease.huatian.module.square.NewSquareFragment;
import com.netease.huatian.net.socket.SocketClient;
import com.netease.huatian.phone.PhoneCallManager;
import com.netease.huatian.phone.bean.BasicPhoneStaticBean;
import com.netease.huatian.phone.bean.ElkStaticWithExtraBean;
import com.netease.huatian.phone.bean.GlobalCallPushStaticBean;
import com.netease.huatian.phone.bean.PhoneErrorMsg;
import com.netease.huatian.push.PushTracker;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.view.ToastUtils;
import com.netease.pushservice.log.PushLog;
import com.netease.huatian.common.utils.sp.PrefHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.elk.SendStatistic;

public class MessageReceiver extends BroadcastReceiver {

    private static final String TAG = PushLog.getTag(MessageReceiver.class);

    private static int defaultCode = 1;

    /**
     * Created on the first onReceive with the looper of the calling thread, then handed to
     * MessageDispatcher.
     */
    private Handler handler;

    private void notifyInnerPush(final Context context, String timestamp) {
        {
            // Receipt is reported before the request is sent, so a report appears even if the
            // socket call fails.
            GlobalCallPushStaticBean gBean = new GlobalCallPushStaticBean();
            gBean.setType("chatfullsitecall");
            gBean.setTimestamp(timestamp);
            SendStatistic.reportStatistic("push_recv_inner", "global_push", gBean);
        }

        SocketBase innerPush = new SocketBase();
        // Sends an empty SocketBase with command values 4097 and 18 over the app socket; the
        // callbacks only report and log the outcome.
        SocketClient.getInstance().sendRequest(
                (short) 4097,
                (short) 18,
                innerPush,
                new SocketCallback(context) {

                    @Override
                    public void onSuccess(Object object, int code, String reason) {
                        L.logInfo("MessageReceiver", "method->notifyInnerPushReceived success code: " + code + " reason: " + reason);
                        {
                            BasicPhoneStaticBean errorBean = new BasicPhoneStaticBean();
                            errorBean.setExtra(new PhoneErrorMsg(code, reason).toString());
                            SendStatistic.reportStatistic("push_recv_inner_suc", "global_push", errorBean);
                        }
                    }

                    @Override
                    public void onFailure(int module, int code, String reason) {
                        {
                            BasicPhoneStaticBean errorBean = new BasicPhoneStaticBean();
                            errorBean.setExtra(new PhoneErrorMsg(code, reason).toString());
                            SendStatistic.reportStatistic("push_recv_inner_fail", "global_push", errorBean);
                        }

                        L.logError("MessageReceiver", "method->notifyInnerPushReceived failed code: " + code + " reason: " + reason);
                        // A toast appears only for failures whose code is not -1 and whose reason
                        // is non-empty.
                        if (code != -1 && !TextUtils.isEmpty(reason)) {
                            ToastUtils.show(APP.getInstance(), reason);
                        }
                    }
                });
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        L.logInfo("MessageReceiver", "messagereceiver getin");
        String topic = intent.getStringExtra("topic");
        final String message = intent.getStringExtra("message");
        L.logInfo("MessageReceiver", "receive intent:" + intent.toString());
        L.logInfo("MessageReceiver", "receive topic:" + topic);
        L.logInfo("MessageReceiver", "receive message:" + message);
        if (handler == null) {
            handler = new Handler();
        }
        try {
            // An empty or missing message extra is ignored entirely.
            if (!TextUtils.isEmpty(message)) {
                JSONArray msgList = new JSONArray(message);

                if (msgList.length() > 0) {
                    // Only the first array entry is checked for the call and tracking types.
                    JSONObject oneMsg = msgList.getJSONObject(0);
                    JSONObject msgBodyObj = oneMsg.optJSONObject("message");
                    String timestamp = msgList.getJSONObject(0).optString("timestamp");
                    if (msgBodyObj != null) {
                        String content = msgBodyObj.optString("content");

                        // content must itself be a JSON object string; if it is not, the
                        // JSONException is caught below and nothing is dispatched.
                        JSONObject contentObj = new JSONObject(content);
                        String type = JsonUtils.optUnescapedString(contentObj, "type", "");
                        {
                            // Every first entry that has a message body is reported with its raw
                            // content before routing.
                            ElkStaticWithExtraBean gBean = new ElkStaticWithExtraBean();
                            gBean.setExtraInfo(content);
                            SendStatistic.reportStatistic("global_call_push", "global_push", gBean);
                        }
                        if ("chatFullSiteCall".equals(type)) {

                            if (!APP.getInstance().isForeground()) {
                                // In the background the call is shown through ModuleHelper;
                                // fromUser is a nested JSON string that is parsed for the id and
                                // nickname.
                                String pushType = JsonUtils.optUnescapedString(contentObj, "pushType", "");

                                String fromUser = JsonUtils.optUnescapedString(contentObj, "fromUser", "");
                                JSONObject fromUserObj = new JSONObject(fromUser);
                                String userId = JsonUtils.optUnescapedString(fromUserObj, "userId", "");
                                String nickname = JsonUtils.optUnescapedString(fromUserObj, "nickName", "");
                                String outerContent = JsonUtils.optUnescapedString(contentObj, "outerContent", "");
                                ModuleHelper helper = new ModuleHelper(context);
                                helper.handleGlobalCall(type, userId, nickname, outerContent, contentObj, pushType);

                            } else {
                                // In the foreground, receipt is acknowledged over the socket and
                                // the raw content goes to PhoneCallManager.
                                notifyInnerPush(context, timestamp);
                                PhoneCallManager.getInstance().handleCall(content);
                            }
                            // Both call paths report the foreground state and return without
                            // reaching the dispatcher.
                            ElkStaticWithExtraBean gBean = new ElkStaticWithExtraBean();
                            gBean.setExtraInfo(String.valueOf(APP.getInstance().isForeground()));
                            SendStatistic.reportStatistic("global_call_push_foreground", "global_push", gBean);
                            return;
                        } else if ("pushTrack".equals(type)) {
                            // Tracking pushes pass the whole raw array to PushTracker and also
                            // skip the dispatcher.
                            PushTracker.getInstance().handle(message);
                            return;
                        }
                    }
                }
                if (topic.endsWith("specify")) {
                    final JSONArray jsonArray = new JSONArray(message);
                    // The recipient is read from the first entry's "user" field; on a mismatch
                    // with the stored user id the message is dropped before the push client sees
                    // it.
                    String user_id = JsonUtils.optUnescapedString(jsonArray.getJSONObject(0), "user", "");
                    L.logInfo(context, "receive id=" + user_id + " myid=" + Utils.getUserId(context));
                    // 不是发给当前用户的消息直接忽略
                    if (!TextUtils.equals(user_id, Utils.getUserId(context))) {
                        return;
                    }
                    MessageManager.getPushManager(context).handleMessage(context,
                            "push.example", message);
                    L.logInfo("MessageReceiver", "message_receiver ack");
                    // Unlike the check above, the type here comes from the last array entry.
                    JSONObject contentArray = jsonArray.getJSONObject(jsonArray.length() - 1).getJSONObject("message");
                    String content = contentArray.getString("content");
                    JSONObject jsonObject = new JSONObject(content);
                    String type = JsonUtils.optUnescapedString(jsonObject, "type", "");
                    if ("topicCommentMessage".equals(type) || "topicVoteMessage".equals(type)) {
                        // Comment and vote pushes skip the dispatcher, the foreground flag and the
                        // socket start.
                        handleCommentPush(context, jsonObject, type);
                        return;
                    }
                }
                MessageDispatcher.dispatch(handler, context, message);
                ((APP) context.getApplicationContext()).setForeground(true);
                SocketStarter.start(context);
            }
        } catch (Exception e) {
            L.logException(e);
        }
    }

    /**
     * 处理广场评论回复、点赞推送
     */
    private void handleCommentPush(final Context context, JSONObject jsonObject, String type) {
        // The ACTION_PUBLISH broadcast is sent on a background thread before the notification is
        // built.
        sendBroadcastAsync(context, PublishConstants.ACTION_PUBLISH);
        String content = JsonUtils.optUnescapedString(jsonObject, "content", "");
        AnchorUtil.report(context, "receive_push", type);
        if (ModuleHelper.isEnabled(context)) {
            // With the module enabled and no user id stored, no_bother is written as true whenever
            // it is true or absent, since it defaults to true.
            if (PrefHelper.getBoolean2("no_bother", true)
                    && !Utils.hasUserId()) {
                PrefHelper.putBoolean3("no_bother", true);
            }
        }
        if (!TextUtils.isEmpty(content)) {
            // emotion
            String emotionContent = content.replaceAll("\\[p_\\w+\\]", "[表情]");
            content = emotionContent;
        }
        // 添加广场消息
        NewSquareFragment.addSquareUnreadCount(context, 102);
        ModuleHelper helper = new ModuleHelper(context);
        // type is passed both as the push type and as the last argument.
        helper.handlePush(type, null, null, content, jsonObject, type);
        helper.onPushReceived(type);
    }

    /**
     * sendBroadcast is called from a new thread rather than the thread running onReceive.
     */
    private void sendBroadcastAsync(final Context context, final String action) {
        new Thread(){
            @Override
            public void run() {
                Intent intent = new Intent(action);
                context.sendBroadcast(intent);
            }
        }.start();
    }

}
