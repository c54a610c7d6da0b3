/*
 * Runs one client's socket session: it gets a server address from SocketIpManager, configures the
 * shared SocketWrapper and reacts to the wrapper's named events through the listener fields. The
 * handshake has a fixed order: an rc4 message triggers a login frame carrying the user id and
 * token, and a successful login reply stores the reconnect count and arms the heartbeat. Each
 * outgoing frame gets a sequence id that is registered with SocketRequestController, so an
 * incoming frame with the same context can be matched to its pending callback. Incoming frames are
 * decoded as MessagePack or JSON into the type SocketEventMap holds for their service and command,
 * then delivered on the main thread. Connect errors, disconnects and reconnect events feed a
 * delayed retry loop with a run limit, and the connecting flag stops a second connect from
 * starting while one is in progress.
 */
package com.netease.huatian.net.socket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netease.common.socketcore.socket.Emitter;
import com.netease.common.socketcore.socket.MsgFrame;
import com.netease.common.socketcore.socket.SocketClient;
import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.SocketWrapper;
import com.netease.common.socketcore.socket.entity.SocketBaseResponseBean;
import com.netease.common.socketcore.socket.entity.SocketBeatHeatBean;
import com.netease.huatian.R;
import com.netease.huatian.base.Env;
import com.netease.huatian.bean.socket.SocketHostRespond;
import com.netease.huatian.bean.socket.SocketLoginBean;
import com.netease.huatian.bean.socket.SocketLoginResponse;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.net.NetworkUtils;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.phone.PhoneCallStatics;
import com.netease.huatian.service.staistic.IStatisticService;
import com.netease.huatian.utils.JsonUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;
import org.msgpack.jackson.dataformat.MessagePackFactory;

public class SocketClientService {
    /**
     * Main-thread handler that carries parsed messages, no-network errors and delayed retries onto
     * the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared process-wide wrapper from SocketWrapper.getInstance(); every connect, send and
     * heartbeat goes through it, and startConnectTask configures it again for each attempt.
     */
    private SocketWrapper socketWrapper;
    /**
     * 会话ID, 从4096开始计数,渐增
     */
    private volatile int sequenceId = 4096;

    /**
     * Set by setHost when an address arrives and passed to every event callback, so they are null
     * and 0 until the first address.
     */
    private String host;
    private int port;
    /**
     * Must parse as a long, because the login, heartbeat and login-failure paths all convert it
     * with Long.valueOf.
     */
    private String userId;
    /**
     * Sent in the login frame built by rc4MsgListener; setToken changes what the next login sends.
     */
    private String token;
    /**
     * Built for each address in onIpReady; getHost and getPort read from it and return empty
     * strings until it exists.
     */
    private SocketClient client;
    /**
     * Counts the delayed runs in scheduleRetry; reset to 0 when any message arrives or when the
     * limit is reached.
     */
    private int retryCount;
    /**
     * True from startConnectTask until a login reply, error, timeout, disconnect, reconnect event,
     * IP failure or no-network check clears it; tryConnect starts nothing while it is set.
     */
    private boolean connecting;


    /**
     * Receives session events. onMessage is posted to the main thread for each message that
     * decodes to non-null data, and onError carries a text plus the port and host known at that
     * moment, which are 0 and null when no address was obtained.
     */
    public interface SocketEventCllback {
        void onMessage(short service, short command, int code, String msg, Object t);

        void onError(String msg, int port, String ip);

        void onConnected(int port, String ip);

        void onDisconnected(int port, String ip);

        void onLoginSuccess(SocketLoginResponse result);

        void onLoginFailed(long uid, int code, String reason);

        void onRc4Message(Object msg);
    }

    /**
     * Optional; every call site checks it for null, so events are dropped until setEventCallback
     * is called.
     */
    private SocketEventCllback eventCallback;

    private final ObjectMapper objectMapper;

    /**
     * Only stores credentials and prepares the MessagePack mapper; no connection starts until
     * connect() is called.
     */
    public SocketClientService(String uid, String token) {
        Log.d("SocketClientService", "SocketClientService: create");
        this.userId = uid;
        this.token = token;
        socketWrapper = SocketWrapper.getInstance();

        // create a new factory that can read and write MessagePack
        objectMapper = new ObjectMapper(new MessagePackFactory());
        //服务器数据解析一个未知属性时，忽略
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        //服务器下发Entity空数据，转成null
        objectMapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
    }

    /**
     * Synchronized so the network check, the connecting-or-connected check and startConnectTask,
     * which sets the connecting flag first, run as one step for concurrent callers.
     */
    private synchronized void tryConnect() {
        // Pending requests are cleared when there is no network or a new connect task starts,
        // but not when a connection already exists.
        if (!NetworkUtils.isNetworkAvailable(AppUtil.getApplication())) {
            SocketRequestController.getInstance().clearAllRequests();
            if (eventCallback != null) {
                // The flag reset, disconnect and error report run later on the main thread, and
                // only when a callback is set; without one this branch just clears the requests
                // and returns.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connecting = false;
                        if (socketWrapper != null) {
                            socketWrapper.disconnect();
                        }
                        eventCallback.onError(AppUtil.getApplication().getString(R.string.toast_net_disconnect), port, host);
                    }
                });
            }
            return;
        }
        // An existing or pending connection is left alone, and so are its pending requests.
        if (isConnectingOrConnected()) {
            return;
        }

        SocketRequestController.getInstance().clearAllRequests();
        startConnectTask();
    }


    /**
     * Handles the server's reply to the login frame sent by rc4MsgListener. MessagePack bodies
     * decode straight into a typed envelope, while JSON bodies are decoded as UTF-8 and their data
     * string is parsed a second time with Gson.
     */
    private Emitter.Listener loginSuccessListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Any login reply ends the connecting phase, whether it succeeds or fails.
            connecting = false;
            SocketLoginResponse response;
            int code;
            String reason;
            try {
                MsgFrame msgFrame = (MsgFrame) args[0];
                if (msgFrame.isMsgPack()) {
                    SocketBaseResponseBean<SocketLoginResponse> responseBean = objectMapper.readValue(msgFrame.getBody(), new TypeReference<SocketBaseResponseBean<SocketLoginResponse>>() {
                    });
                    response = responseBean.getData();
                    code = responseBean.getCode();
                    reason = responseBean.getReason();
                } else {
                    String loginJson = new String(msgFrame.getBody(), "UTF-8");
                    SocketBaseResponseBean baseResponseBean = parseBaseResponse(msgFrame, loginJson);
                    response = GsonUtil.fromJson((String) baseResponseBean.getData(), SocketLoginResponse.class);
                    code = baseResponseBean.getCode();
                    reason = baseResponseBean.getReason();
                }
                // An envelope without data counts as a failed login and reports the envelope's own
                // code and reason.
                if (response == null) {
                    if (eventCallback != null) {
                        eventCallback.onLoginFailed(Long.valueOf(userId), code, reason);
                    }
                    return;
                }
                L.info("SocketClientService", "==========================>call:  receive loginSuccessListener :------->\n" + response.toString());
                SocketLoginResponse result = response;
                // The inner login code decides the outcome: only 0 counts as success, and any
                // other value is reported with the inner code and reason.
                if (result != null && result.getCode() == 0) {
                    if (socketWrapper != null) {
                        // The reconnect count is set before sendHeartbeat, because the heartbeat
                        // frame built there reads it back from the wrapper.
                        socketWrapper.setReconnectCount(result.getEid());
                        sendHeartbeat();
                        // Comes after sendHeartbeat, so the heartbeat bytes are already stored in
                        // the wrapper when the heartbeat starts.
                        socketWrapper.startHeartbeat();
                    }

                    if (eventCallback != null) {
                        eventCallback.onLoginSuccess(result);
                    }
                } else {
                    if (eventCallback != null) {
                        eventCallback.onLoginFailed(Long.valueOf(userId), result.getCode(), result.getReason());
                    }
                }
            } catch (IOException e) {
                // A decode failure is only logged, so neither onLoginSuccess nor onLoginFailed is
                // called for that reply.
                L.error(e);
            }
        }
    };

    /**
     * Second handshake step: when the wrapper emits an rc4 message, this builds the login request
     * from app key, version code, user id, device info and token and sends it as service 4096,
     * command 4097; the reply arrives at loginSuccessListener.
     */
    private Emitter.Listener rc4MsgListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String msg = (String) args[0];
            L.info("SocketClientService", "==========================>call:  receive rc4MsgListener :\n" + msg);
            if (socketWrapper != null) {
                try {
                    //send auth apply
                    String deviceInfo = Env.getDeviceInfoJson(AppUtil.getApplication());
                    String appKey = Env.getAppKey();
                    int sdkVersion = SystemUtils.getVersionCode(AppUtil.getApplication());
                    SocketLoginBean loginBean = new SocketLoginBean(appKey, 1, sdkVersion, null, Long.valueOf(userId).longValue(), deviceInfo, token);
                    // Sent through sendMessage, so the login frame gets a sequence id and a
                    // pending request without a callback, like any other request.
                    MsgFrame msgFrame = new MsgFrame((short) 4096, (short) 4097, 0, loginBean);
                    sendMessage(msgFrame);
                    if (eventCallback != null) {
                        eventCallback.onRc4Message(msg);
                    }
                } catch (Exception e) {
                    // Any failure while building or sending, including a userId that is not
                    // numeric, is logged, and onRc4Message is then skipped.
                    L.error(e);
                }
            }
        }
    };

    /**
     * Handles each ordinary incoming frame: decoding runs on the thread that emitted the event,
     * then delivery is posted to the main thread.
     */
    private Emitter.Listener newMessageListener = new Emitter.Listener() {
        // Decodes the payload into the registered type. For MessagePack, a missing data field
        // means the whole body is read as the type; otherwise the data becomes JSON text when the
        // type is String, or is written back to MessagePack bytes and read again so Jackson can
        // bind the generic value to the type. For JSON, Gson parses either the whole message or
        // the data text, and a String type gets the data text unchanged. Returns null when an
        // IOException is thrown or no branch produces a value.
        private Object parseData(final MsgFrame msgFrame, final SocketBaseResponseBean responseBean,
                                 final Type type, final String jsonMsg) {
            Object baseData = null;
            try {
                if (msgFrame.isMsgPack()) {
                    if (responseBean.getData() == null) {
                        // Overriding getType lets a Type known only at runtime be used where
                        // Jackson expects a TypeReference.
                        baseData = objectMapper.readValue(msgFrame.getBody(), new TypeReference<Object>() {
                            @Override
                            public Type getType() {
                                return type;
                            }
                        });
                    } else {
                        L.info("SocketClientService", "==========================>paraseTData: data :\n" + responseBean.getData());
                        if (String.class.equals(type)) {
                            baseData = GsonUtil.toJson(responseBean.getData());
                        } else {
                            byte[] bytes = objectMapper.writeValueAsBytes(responseBean.getData());
                            baseData = objectMapper.readValue(bytes, new TypeReference<Object>() {
                                @Override
                                public Type getType() {
                                    return type;
                                }
                            });
                        }
                    }
                } else {
                    // json
                    if (responseBean.getData() == null) {
                        baseData = GsonUtil.fromJsonType(jsonMsg, type);
                    } else {
                        if (type != null) {
                            baseData = String.class.equals(type) ? responseBean.getData().toString()
                                    : GsonUtil.fromJsonType(responseBean.getData().toString(), type);
                        } else {
                            L.debug("SocketClientService", "call: parase data error");
                        }
                    }
                }
            } catch (IOException e) {
                L.info("SocketClientService", "paraseTData error:" + e);
            }
            return baseData;
        }

        // Runs on the main thread. Null data returns at once, so an undecodable frame reaches
        // neither the event callback nor a pending request. The frame's context is the sequence id
        // set when the request was sent, and it selects the pending ResponseTimerListener, if
        // there is one.
        private void deliverResult(final MsgFrame msgFrame, final SocketBaseResponseBean responseBean, final Object data) {
            if (data == null) {
                return;
            }
            SocketRequestController.ResponseTimerListener listener = SocketRequestController.getInstance().getRequest(msgFrame.getContext());
            // The event callback sees every decoded message, including server pushes with no
            // matching request and responses whose request callback is rejected below.
            if (eventCallback != null) {
                eventCallback.onMessage(msgFrame.getService(), msgFrame.getCommand(),
                        responseBean.getCode(), responseBean.getReason(), data);
            }
            if (listener != null) {
                L.info("SocketClientService", "new message success: " + msgFrame.getContext());
                // The timer is cancelled before the callback checks, so the response counts as
                // answered even when no callback can take it.
                listener.cancel();
                SocketMessageCallback callback = listener.getCallback();
                if (callback == null) {
                    Log.d("SocketClientService", "run: get callback nul :" + msgFrame.getContext());
                    // Service and command are reported in hex; for example, service 4096 becomes
                    // 0x1000.
                    PhoneCallStatics.sendSocketCallbackFail(getWrapperId(), "0x" + Integer.toHexString(msgFrame.getService()),
                            "0x" + Integer.toHexString(msgFrame.getCommand()), msgFrame.getContext(),
                            getHost(), getPort(), responseBean.getCode(), responseBean.getReason(),
                            "callback null");
                    return;
                }
                // A callback whose reference is no longer valid is released without being invoked.
                if (!callback.isReferenceValid()) {
                    listener.clearCallback();
                    Log.d("SocketClientService", "context is destory" + msgFrame.getContext());
                    PhoneCallStatics.sendSocketCallbackFail(getWrapperId(), "0x" + Integer.toHexString(msgFrame.getService()),
                            "0x" + Integer.toHexString(msgFrame.getCommand()), msgFrame.getContext(),
                            getHost(), getPort(), responseBean.getCode(), responseBean.getReason(),
                            "context destroy");
                    return;
                }
                // Only code 0 reaches onSuccess; any other code goes to onFailure together with
                // the request's sequence id.
                if (responseBean.getCode() == 0) {
                    try {
                        callback.onSuccess(data, responseBean.getCode(), responseBean.getReason());
                    } catch (ClassCastException e) {
                        // The decoded data does not match the type the callback expects; the
                        // exception is caught and reported with both types, so it does not escape
                        // into the main thread's handler.
                        L.error(e);
                        IStatisticService.Default.sendStatistic("socketMessage_cast", "socketMessage_castException", "target Type is : " + callback.getType()
                                + ", current type is : " + SocketEventMap.getInstance().getType(msgFrame.getService(), msgFrame.getCommand()));
                    }
                } else {
                    callback.onFailure(msgFrame.getContext(), responseBean.getCode(), responseBean.getReason());
                    PhoneCallStatics.sendSocketResponseFail(getWrapperId(), msgFrame.getService(), msgFrame.getCommand(),
                            msgFrame.getContext(), getHost(), getPort(),
                            responseBean.getCode(), responseBean.getReason());
                }
                // After a success or failure delivery, the listener no longer holds the callback.
                listener.clearCallback();
            }
        }

        @Override
        public void call(Object... args) {
            // Any incoming message shows the link works, so the run count in scheduleRetry starts
            // over.
            retryCount = 0;
            final MsgFrame msgFrame = (MsgFrame) args[0];
            // Decoded with the platform default charset; this text is used only on the JSON paths.
            final String jsonMsg = new String(msgFrame.getBody());
            final Type type = SocketEventMap.getInstance().getType(msgFrame.getService(), msgFrame.getCommand());
            //没有注册的sid信息,直接忽略
            if (type == null) {
                L.debug("SocketClientService", "sid  has not register");
                return;
            }
            //对json 拆json解析拆成三部分
            final SocketBaseResponseBean responseBean = parseBaseResponse(msgFrame, jsonMsg);
            // A body that cannot be read as an envelope is dropped without notifying anyone.
            if (responseBean == null) return;
            L.info("SocketClientService", "==========================>call:  receive newMsgListener :\n" + responseBean.toString());
            // Decoding stays on the emitting thread; only delivery moves to the main thread.
            final Object baseData = parseData(msgFrame, responseBean, type, jsonMsg);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverResult(msgFrame, responseBean, baseData);
                }
            });
        }
    };

    /**
     * Reads the code, reason and data envelope. MessagePack bodies bind directly to
     * SocketBaseResponseBean. JSON bodies are read field by field: code is -1 when absent, and
     * reason and data are taken as strings (empty when absent), so data is JSON text here, which
     * loginSuccessListener relies on when it casts it. Returns null when the body cannot be
     * parsed.
     */
    private SocketBaseResponseBean parseBaseResponse(final MsgFrame msgFrame, final String jsonMsg) {
        SocketBaseResponseBean responseBean = null;
        try {
            if (msgFrame.isMsgPack()) {
                responseBean = objectMapper.readValue(msgFrame.getBody(), new TypeReference<SocketBaseResponseBean>() {
                });
            } else {
                @SuppressWarnings("static-access")
                JSONObject json = JsonUtils.toJSONObject(jsonMsg);
                if (json != null) {
                    responseBean = new SocketBaseResponseBean();
                    responseBean.setCode(json.optInt("code", -1));
                    responseBean.setReason(json.optString("reason"));
                    responseBean.setData(json.optString("data"));
                }
            }
        } catch (IOException e) {
            L.info("SocketClientService", "paraseBaseData error:" + e);
        }
        return responseBean;
    }

    /**
     * Only reports the connection; connecting stays true until the login reply or a failure clears
     * it.
     */
    private Emitter.Listener connectListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            Log.d("SocketClientService", "connect success");
            if (eventCallback != null) {
                eventCallback.onConnected(port, host);
            }
        }
    };

    /**
     * Sends the end message and reports the timeout; unlike the error and disconnect listeners, it
     * schedules no retry.
     */
    private Emitter.Listener connectTimeoutListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            stopSocketWrapper();
            connecting = false;
            Log.d("SocketClientService", "connect timeout");
            if (eventCallback != null) {
                eventCallback.onError("connect time out", port, host);
            }
        }
    };


    private Emitter.Listener connectErrorListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            connecting = false;
            String msg = "connect error";
            // Expects at least one argument; a String there replaces the generic error text.
            if (args[0] instanceof String) {
                msg = (String) args[0];
            }
            L.debug("SocketClientService", "connect error");
            if (eventCallback != null) {
                eventCallback.onError(msg, port, host);
            }
            scheduleRetry();
        }
    };

    /**
     * Reports the disconnect, then hands the session to the delayed retry loop.
     */
    private Emitter.Listener disconnectListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            Log.d("SocketClientService", "disconnect ");
            connecting = false;
            if (eventCallback != null) {
                eventCallback.onDisconnected(port, host);
            }
            scheduleRetry();
        }
    };

    /**
     * Clears the connecting flag so the retry's tryConnect is not blocked by it, then schedules a
     * retry.
     */
    private Emitter.Listener reconnectListener = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            Log.d("SocketClientService", "reconnect ");
            connecting = false;
            scheduleRetry();
        }
    };

    public SocketClientService setHost(SocketHostRespond socketHostResponse) {
        this.host = socketHostResponse.domain;
        this.port = socketHostResponse.port;
        return this;
    }

    /**
     * Only asks the wrapper to send its end message; logOut and scheduleRetry call disconnect
     * afterwards to close the link.
     */
    protected void stopSocketWrapper() {
        if (socketWrapper != null) {
            socketWrapper.sendEndMessage();
        }
    }

    /**
     * Builds the heartbeat frame (service 4096, command 4098) with the user id, the current
     * reconnect count and the current time, and hands its bytes to the wrapper through setKey
     * instead of sending them. No sequence id is taken, so no pending request is registered for
     * it.
     */
    private void sendHeartbeat() {
        SocketBeatHeatBean reqBean = new SocketBeatHeatBean(Long.valueOf(userId).longValue(), socketWrapper.getReconnectCount(), System.currentTimeMillis());
        MsgFrame msgFrame = new MsgFrame((short) 4096, (short) 4098, 0, reqBean);
        socketWrapper.setKey(msgFrame.toBytes());
    }

    /**
     * The wrapper's reconnect count as text, used as an id in statistics; empty when there is no
     * wrapper.
     */
    public String getWrapperId() {
        return socketWrapper != null ? String.valueOf(socketWrapper.getReconnectCount()) : "";
    }

    public String getHost() {
        return client != null ? client.getHost() : "";
    }

    public String getPort() {
        return client != null ? String.valueOf(client.getPort()) : "";
    }

    public boolean isSocketConnected() {
        if (socketWrapper == null) return false;
        return socketWrapper.isSocketConnected();
    }

    /**
     * Reports false when there is no wrapper, even if the flag is set.
     */
    public boolean isConnecting() {
        if (socketWrapper == null) return false;
        return connecting;
    }

    protected boolean isConnectingOrConnected() {
        return isConnecting() || isSocketConnected();
    }

    /**
     * Sends the end message, reports the disconnect and closes the wrapper; with no wrapper,
     * nothing happens.
     */
    public void logOut() {
        stopSocketWrapper();
        if (socketWrapper != null) {
            Log.d("SocketClientService", "logOut: ");
            SendStatistic.reportSocketLogin("socket_disconnect", getWrapperId(), getHost(), getPort(), "");
            socketWrapper.disconnect();
        }
    }

    public void connect() {
        tryConnect();
    }

    /**
     * Closes the current link at once and tries again 500 ms later on the main thread. The lock
     * covers only the immediate part; the delayed run executes later, outside it.
     */
    public synchronized void scheduleRetry() {
        stopSocketWrapper();
        socketWrapper.disconnect();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count rises before the check, so runs 1 to 9 call tryConnect, and the 10th
                // resets the count to 0 and reports the limit instead.
                ++retryCount;
                if (retryCount < 10) {
                    tryConnect();
                } else {
                    retryCount = 0;
                    L.info("SocketClientService", "reach the max retry count");
                    if (eventCallback != null) {
                        eventCallback.onError("reach the max retry count", port, host);
                    }
                }
            }
        }, 500);
    }

    /**
     * Sends a frame whose response is tracked without a callback. The id is written into the
     * frame's context and registered before the bytes go out, so even a fast reply can be matched
     * in deliverResult.
     */
    public void sendMessage(MsgFrame msgFrame) {
        // Sequence ids cycle through 4097..65535. At 65535 the value is reset to 4096, and the
        // pre-increment in nextSequenceId makes the next id 4097.
        final int id = nextSequenceId();
        msgFrame.setContext(id);
        SocketRequestController.getInstance().addRequest(id, new SocketRequestController.ResponseTimerListener(msgFrame, id, null));
        socketWrapper.send(msgFrame.toBytes());
        L.debug("SocketClientService", "=============" +
                "host:" + getHost() + "port：" + getPort() + " \n send message:-------->" + msgFrame.toString() + id);
    }

    /**
     * Synchronized so the check, the reset and the increment happen as one step; the first call
     * returns 4097.
     */
    private synchronized int nextSequenceId() {
        if (sequenceId >= 65535) {
            sequenceId = 4096;
        }
        return ++sequenceId;
    }

    /**
     * Same as sendMessage, except the registered request holds the callback, which deliverResult
     * calls with onSuccess or onFailure when a frame with this id arrives.
     */
    public void sendMessageWithCallback(MsgFrame msgFrame, SocketMessageCallback callback) {
        final int id = nextSequenceId();
        msgFrame.setContext(id);
        L.debug("SocketClientService", "=============" +
                "host:" + getHost() + "port" + getPort() + "  \n send message:-------->" + msgFrame.toString() + id);
        SocketRequestController.getInstance().addRequest(id, new SocketRequestController.ResponseTimerListener(msgFrame, id, callback));
        socketWrapper.send(msgFrame.toBytes());
    }

    public void setEventCallback(SocketEventCllback eventCallback) {
        this.eventCallback = eventCallback;
    }

    /**
     * Marks the attempt as running, then obtains an address asynchronously; the socket is
     * configured and opened only inside onIpReady.
     */
    protected void startConnectTask() {
        connecting = true;
        // At this point getHost and getPort still describe the previous client, or are empty on
        // the first attempt.
        SendStatistic.reportSocketLogin("socket_init", "", getHost(), getPort(), "");
        Log.d("SocketClientService", "startWorkTask: ");
        SocketIpManager.getInstance().requestIp(new SocketIpManager.IPCallBack() {

            @Override
            public void onIpReady(String domain, final int port) {
                setHost(new SocketHostRespond(domain, port));
                SocketClient.Builder builder = new SocketClient.Builder();
                builder.host(host);
                builder.port(port);
                // The client's own retry count of 3 is separate from the 10-run limit in
                // scheduleRetry.
                builder.retryCount(3);

                client = builder.build();
                Log.d("SocketClientService", "accept: start mSocketWrapper");
                socketWrapper.configure(client);
                socketWrapper.clear();
                Emitter mSocketWrapper = socketWrapper;
                mSocketWrapper.on("connect", connectListener);
                mSocketWrapper.on("connect_timeout", connectTimeoutListener);
                mSocketWrapper.on("connect_error", connectErrorListener);
                mSocketWrapper.on("reconnect", reconnectListener);
                mSocketWrapper.add("new_message", newMessageListener, true);
                mSocketWrapper.on("rc4_new_message", rc4MsgListener);
                mSocketWrapper.on("login_success_message", loginSuccessListener);
                mSocketWrapper.on("disconnect", disconnectListener);

                // Reconnect comes last, so every listener above is registered before the
                // connection produces events; this is the same singleton held in socketWrapper.
                SocketWrapper.getInstance().reconnect();
                SendStatistic.reportSocketLogin("socket_connecting", "", getHost(), getPort(), "");
            }

            @Override
            public void onIpFailed() {
                // Without an address the attempt ends: the end message is sent, the flag is
                // cleared and an error is reported with port 0 and a null host; no retry is
                // scheduled here.
                stopSocketWrapper();
                connecting = false;
                if (eventCallback != null) {
                    eventCallback.onError("获取数据失败", 0, null);
                }
            }
        });
    }

    /**
     * Takes effect at the next login, which rc4MsgListener builds from this field.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
