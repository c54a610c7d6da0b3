/*
 * Keeps one static push-client session alive for the app. startPush creates the client, registers
 * a MSG_ACTION receiver and connects. startService attaches connection-status handlers,
 * registerPush registers the app, and bindAccount ties the logged-in user to the session using a
 * signature read from preferences. All state is static and shared across calls: the pushManager
 * and receiver references, and the connected and bound flags that the event callbacks update. When
 * bound is false, restartPush tears the session down and, after a two-second delay, replays
 * startPush, startService, registerPush and, if a user id exists, bindAccount; that order matters
 * because bindAccount returns early until startPush has set pushManager.
 */
package com.netease.huatian.module.conversation;

import android.content.BroadcastReceiver;
import com.netease.huatian.common.utils.sp.PrefHelper;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.netease.huatian.APP;
import com.netease.huatian.common.log.L;
import com.netease.huatian.config.PushConfig;
import com.netease.huatian.module.welcome.WelcomeDataApi;
import com.netease.huatian.common.elk.BaseElkStaticBean;
import com.netease.huatian.jsonbean.BaseElkBean;
import com.netease.huatian.sfmsg.DelayedTaskRunner;
import com.netease.huatian.utils.Utils;
import com.netease.pushservice.core.PushClient;
import com.netease.pushservice.event.PushError;
import com.netease.pushservice.event.PushEventType;
import com.netease.pushservice.event.PushMessage;
import com.netease.pushservice.event.PushMessageHandler;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.base.Env;

public class MessageManager {

    private static final String TAG = MessageManager.class.getSimpleName();

    /**
     * Both values are read once, when the class loads, so later changes in PushConfig are not seen
     * by this class.
     */
    private static final String host = PushConfig.getHost();
    private static final String productKey = PushConfig.getProductKey();
    /**
     * Set by startPush from the app's version name after connect returns; until then it is null,
     * and registerPush and bind pass it as it is.
     */
    private static String appVersion;

    /**
     * Holds the text of the most recent bind result, built in sendBindAccount; it stays empty
     * until the first bind callback arrives.
     */
    private static String lastBindEvent = "";
    /**
     * Set true only by a successful bind result or by setBound(true); cleared on disconnect, on
     * unbind and on failed binds. restartPush does nothing while it is true.
     */
    private static boolean bound = false;// 避免重复bind

    /**
     * Limits the retry after register error 530 to one; nothing in this class resets it, so at
     * most one such retry happens per process.
     */
    private static int registerRetryCount = 0;

    /**
     * Set by the SERVICE_CONNECT handler and cleared by SERVICE_DISCONNECT; read only through
     * isConnected.
     */
    private static boolean connected;

    /**
     * Counts bind retries after generic bind failures; like registerRetryCount it is only
     * incremented, so at most one bind retry happens per process.
     */
    private static int bindRetryCount;

    /**
     * 启动推送
     */
    public static void startPush(Context context) {
        // 创建通知广播
        if (null == pushManager) {
            // The receiver and the client are created together and only here; the receiver is
            // unregistered and nulled again in unbindAccount.
            receiver = new MessageReceiverNotify();
            IntentFilter intentFilter = new IntentFilter("MSG_ACTION");
            context.registerReceiver(receiver, intentFilter);

            // A non-null pushManager marks the session as started, so later startPush calls skip
            // all of this until unbindAccount nulls the field.
            pushManager = PushClient.getInstance();
            try {
                // If connect throws, the exception is only logged: appVersion stays unset while
                // pushManager remains assigned.
                pushManager.connect(host, 6002, context);

                appVersion = Env.getAppVersionName(context);
                L.logInfo("MessageManager", "bindAccount host: " + host + " port: " + 6002);
            } catch (Exception e) {
                L.logException(e);
            }

            PushClient.setLogLevel(0);
        }
    }

    private static PushClient pushManager;
    private static MessageReceiverNotify receiver;

    /**
     * Because it assigns pushManager without connecting or registering the receiver, a later
     * startPush call would skip its whole setup block.
     */
    public static PushClient getPushManager(Context context) {
        if (null == pushManager) {
            pushManager = PushClient.getInstance();
        }
        return pushManager;
    }

    /**
     * Uses PushClient.getInstance rather than the pushManager field, so it also runs when
     * pushManager is null.
     */
    public static void removeEventHandler(Context context) {
        L.logInfo(TAG, "removeEventHandler");
        PushClient.getInstance().removeEventHandler(context);
    }

    /**
     * 启动推送服务
     */
    public static void startService(Context context) {
        L.logInfo(TAG, "startService");
        SendStatistic.reportStatistic("push_connect_start", "netease_push", new BaseElkStaticBean());
        // Registers handlers for connect, connect failure, heartbeat failure and disconnect. Only
        // the connect and disconnect handlers change state; the failure handlers just log and
        // report.
        PushClient pushManager = PushClient.getInstance();
        pushManager.init(context);
        pushManager.addEventHandler(context, PushEventType.SERVICE_CONNECT, new PushMessageHandler() {

            @Override
            public void onResult(PushMessage message) {
                SendStatistic.reportStatistic("push_connect_success", "netease_push", new BaseElkStaticBean());
                connected = true;
                L.logInfo(TAG, "startService: connect successfully");
            }
        });
        pushManager.addEventHandler(context, PushEventType.SERVICE_CONNECT_FAILED, new PushMessageHandler() {

            @Override
            public void onResult(PushMessage message) {
                L.logError(TAG, "startService: connect failed!!!");
                SendStatistic.reportStatistic("push_connect_failed", "netease_push", new BaseElkStaticBean());
            }
        });
        pushManager.addEventHandler(context, PushEventType.SERVICE_HEARTBEAT_FAILED, new PushMessageHandler() {

            @Override
            public void onResult(PushMessage message) {
                L.logError(TAG, "startService: heart beat failed!!!");
            }
        });
        pushManager.addEventHandler(context, PushEventType.SERVICE_DISCONNECT, new PushMessageHandler() {
            @Override
            public void onResult(PushMessage message) {
                L.logError(TAG, "startService:disconnect from server!!!");
                SendStatistic.reportStatistic("push_disconnect", "netease_push", new BaseElkStaticBean());
                connected = false;
                // Clearing bound on disconnect is what lets a later restartPush, such as one from
                // the network receiver, rebuild the session.
                bound = false;
            }
        });
    }

    /***
     * 绑定已登录用户
     */
    public static void bindAccount(final Context context) {
        // Binding needs the client created by startPush; before that this method does nothing.
        if (null == pushManager) {
            return;
        }
        // Missing values default to empty. With no signature, the method refreshes the login state
        // on a background thread instead of binding, and it does not bind afterwards.
        String sign = PrefHelper.getString2("connSign", "");
        String nonce = PrefHelper.getString2("nonce", "");
        String expireTime = PrefHelper.getString2("connExpireTime", "");

        // The signature is masked in the log, while the nonce and expiry are printed as they are.
        L.logInfo(MessageManager.class, "bindAccount sign: " + (TextUtils.isEmpty(sign) ? "" : "***")
                + " nonce: " + nonce + " expireTime" + expireTime);

        if (TextUtils.isEmpty(sign)) {
            new Thread() {
                @Override
                public void run() {
                    WelcomeDataApi.refreshLoginState(context);
                }
            }.start();
        } else {
            sendBindAccount(context, sign, nonce, expireTime);
        }
    }

    /**
     * 注册
     */
    public static void registerPush(final Context context) {
        removeEventHandler(context);
        String domain = "push.example";
        // appVersion is still null here if startPush has not run or its connect call failed.
        PushClient.getInstance().register(context, domain, productKey, appVersion, null, new PushMessageHandler() {
            @Override
            public void onResult(PushMessage message) {
                // A null result is ignored without any statistics report.
                if (null == message) {
                    return;
                }
                if (message.isSuccess()) {
                    L.debug(TAG, "register success");
                    SendStatistic.reportStatistic("push_register_success", "netease_push", new BaseElkStaticBean());
                } else {
                    // desc stays empty when the failure carries no error object, so the report
                    // then has empty extra text.
                    String desc = "";
                    PushError error = message.getError();
                    if (error != null) {
                        desc = error.getDescription();
                    }
                    SendStatistic.reportStatistic("push_register_error", "netease_push", new BaseElkBean().setExtra(desc));
                    // 注册失败，重试一次
                    if (error != null && (530 == error.getCode())) {
                        // Only error code 530 leads to a retry, and the counter allows just one
                        // for the life of the process.
                        if (registerRetryCount < 1) {
                            registerPush(context);
                            registerRetryCount++;
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns the string last written by the bind callback, or an empty string if no bind result
     * has arrived yet.
     */
    public static String getLastBindEvent() {
        return lastBindEvent;
    }

    public static boolean isBound() {
        return bound;
    }

    /**
     * The full sign and nonce go into the log only when debug logging is on.
     */
    private static void sendBindAccount(final Context context, String sign, String nonce, String expireTime) {
        if (L.isDebug) {
            String logMsg = buildBindLog(context, sign, nonce, expireTime);
            L.logInfo(TAG, logMsg);
        }
        // 设置 domain, userId,product_key,product_version
        pushManager.bind(context, Utils.getUserId(context), "push.example", productKey, appVersion, sign, nonce, expireTime, false,
                null, new PushMessageHandler() {
                    @Override
                    public void onResult(PushMessage message) {
                        // lastBindEvent is overwritten on every result; for a null message,
                        // describeBindResult yields an empty description.
                        lastBindEvent = "bindAccount event =" + describeBindResult(message);
                        L.logInfo(TAG, lastBindEvent);
                        try {
                            // Error code 480 is handled apart from other failures: it triggers a
                            // background login-state refresh and clears bound without a bind
                            // retry, whereas other failures retry bindAccount once.
                            if (message != null && message.getError() != null
                                    && message.getError().getCode() == 480) {
                                L.logInfo(TAG, "bindAccount fail:" + message.getError().getDescription());
                                new Thread() {
                                    @Override
                                    public void run() {
                                        WelcomeDataApi.refreshLoginState(context);
                                    }
                                }.start();
                                bound = false;
                            } else if (message != null && message.isSuccess()) {
                                // A success is reported with a null statistics bean, unlike the
                                // failure paths, which attach the error description.
                                SendStatistic.reportStatistic("push_bind_success", "netease_push", null);
                                L.logInfo(TAG, "bindAccount success:" + message.getMessage());
                                bound = true;
                            } else {
                                String desc = "";
                                if (message != null && message.getError() != null) {
                                    desc = message.getError().getDescription();
                                }
                                SendStatistic.reportStatistic("push_bind_failed", "netease_push", new BaseElkBean().setExtra(desc));
                                bound = false;
                                // 绑定失败，重试一次
                                if (bindRetryCount < 1) {
                                    // The retry goes through bindAccount, which re-reads sign,
                                    // nonce and expiry from preferences, so it uses any values
                                    // stored since the first attempt.
                                    bindAccount(context);
                                    bindRetryCount++;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while handling the result leaves bound false.
                            L.logException(e);
                            bound = false;
                        }
                    }
                });
    }

    @NonNull
    private static String buildBindLog(Context context, String sign, String nonce, String expireTime) {
        // sendBindAccount calls this only when L.isDebug is set, since the text contains the sign
        // and nonce in clear.
        return "bindAccount basic params" + " domain: push.example"
                + " userId: " + Utils.getUserId(context)
                + " product_key: " + productKey 
                + " product_version: " + appVersion 
                + "sign: " + sign + " nonce: " + nonce + " expireTime: " + expireTime;
    }

    /**
     * Builds semicolon-separated sections. For example, a failed message with text "x", error
     * description "d", code 480 and no event type yields "msg: x;error{errorDescription: d
     * errorType: 480};success: false;".
     */
    private static String describeBindResult(PushMessage message) {
        if (message == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("msg: ").append(message.getMessage()).append(";");
        PushError error = message.getError();
        if (error != null) {
            builder.append("error{").append("errorDescription: ").append(error.getDescription())
                    .append(" errorType: ").append(error.getCode()).append("};");
        }
        PushEventType eventType = message.getEventType();
        if (eventType != null) {
            builder.append("eventType{").append("eventType: ").append(eventType.name()).append("};");
        }

        builder.append("success: ").append(message.isSuccess()).append(";");

        return builder.toString();
    }

    /***
     * 解除绑定，取消广播
     */
    public static void unbindAccount(final Context context) {
        // Runs only when a session exists, and re-inits the client before unbinding.
        if (null != pushManager) {
            pushManager.init(context);
            try {
                // The callback checks pushManager again because this method sets the field to null
                // right after issuing unbind; if the field is already null, the handler removal is
                // skipped.
                pushManager.unbind(context, "push.example", Utils.getUserId(context),
                        new PushMessageHandler() {
                            @Override
                            public void onResult(PushMessage message) {
                                L.logInfo(this, "unbindAccount event " + message.getMessage());
                                bound = false;
                                try {
                                    if (pushManager != null) {
                                        pushManager.removeEventHandler(context);
                                    }
                                } catch (Exception t) {
                                    L.logException(t);
                                }
                            }
                        });
            } catch (Exception t) {
                L.error("MessageManager", "unbindAccount", t);
            }

            if (receiver != null) {
                // Unregisters through the application object, which is the same context
                // restartPush passes to startPush.
                APP.getInstance().unregisterReceiver(receiver);
                receiver = null;
            }
            // Nulling pushManager lets the next startPush create a new receiver and connection.
            pushManager = null;
        }
    }

    /**
     * 停止推送服务
     */
    public static void stopPushService(Context context) {
        // Unlike unbindAccount, this stops the client but keeps pushManager and the receiver, so a
        // later startPush skips its setup.
        if (null != pushManager) {
            try {
                pushManager.stop(context);
            } catch (Exception e) {
                L.logException(e);
            }
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Every call triggers restartPush, which acts only when the new value is false; setBound(true)
     * just records the flag.
     */
    public static void setBound(boolean bound) {
        MessageManager.bound = bound;
        restartPush();
    }

    public static void restartPush() {
        try {
            // A bound session is left alone, so repeated triggers during a healthy session do
            // nothing.
            if (!isBound()) {
                Context context = APP.getInstance();
                L.logError(TAG, "restartPush");
                // unbindAccount nulls pushManager, so the client is then stopped through
                // PushClient.getInstance.
                unbindAccount(context);
                try {
                    PushClient.getInstance().stop(context);
                } catch (Exception e) {
                    L.logException(e);
                }
                // After 2000 ms the session is rebuilt in this order; bindAccount relies on the
                // pushManager that startPush sets, and it is skipped when no user id is stored.
                DelayedTaskRunner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MessageManager.startPush(context);
                            MessageManager.startService(context);
                            MessageManager.registerPush(context);
                            if (Utils.hasUserId(context)) {
                                MessageManager.bindAccount(context);
                            }
                        } catch (Exception e) {
                            L.logException(e);
                        }
                    }
                }, 2000);
            }
        } catch (Exception e) {
            L.logException(e);
        }
    }

    /**
     * startPush registers this receiver for MSG_ACTION. Any such broadcast calls restartPush,
     * which does nothing while bound is true.
     */
    public static class MessageReceiverNotify extends BroadcastReceiver {
        public MessageReceiverNotify() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            L.logError(TAG, "MessageReceiverNotify");
            restartPush();
        }
    }
}
