// Stand-in for the NetEase push service client (com.netease.pushservice.core): the push service app and its server are
// not here, so register/bind/unbind answer their handlers with "service unavailable" (503) and
// no message arrives unless a broadcast delivers one.
package com.netease.pushservice.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.pushservice.event.PushError;
import com.netease.pushservice.event.PushEventType;
import com.netease.pushservice.event.PushMessage;
import com.netease.pushservice.event.PushMessageHandler;
import com.netease.pushservice.util.PushLog;

import java.util.EnumMap;
import java.util.Map;

public class PushClient {
    public static final int ERROR_SERVICE_UNAVAILABLE = 503;
    private static final PushClient INSTANCE = new PushClient();
    private static int logLevel;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<PushEventType, PushMessageHandler> eventHandlers = new EnumMap<>(PushEventType.class);
    private String host;
    private int port;

    public static PushClient getInstance() {
        return INSTANCE;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public void connect(String host, int port, Context context) {
        this.host = host;
        this.port = port;
    }

    public void init(Context context) {
    }

    public void addEventHandler(Context context, PushEventType type, PushMessageHandler handler) {
        eventHandlers.put(type, handler);
    }

    public void removeEventHandler(Context context) {
        eventHandlers.clear();
    }

    public void register(Context context, String domain, String productKey, String productVersion, String extra, PushMessageHandler handler) {
        unavailable(PushEventType.REGISTER, handler);
    }

    public void bind(Context context, String userId, String domain, String productKey, String productVersion, String signature,
                     String nonce, String expireTime, boolean multiDevice, String extra, PushMessageHandler handler) {
        unavailable(PushEventType.BIND, handler);
    }

    public void unbind(Context context, String domain, String userId, PushMessageHandler handler) {
        unavailable(PushEventType.UNBIND, handler);
    }

    /** Acknowledges a message the app received for this domain. */
    public void handleMessage(Context context, String domain, String message) {
        PushLog.debug("PushClient", "ack " + domain);
    }

    public void stop(Context context) {
        eventHandlers.clear();
    }

    private void unavailable(final PushEventType type, final PushMessageHandler handler) {
        if (handler == null) return;
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(new PushMessage(type, null, new PushError(ERROR_SERVICE_UNAVAILABLE, "push service unavailable (" + host + ":" + port + ")")));
            }
        });
    }
}
