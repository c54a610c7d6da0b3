/*
 * Keeps one shared socket session for the signed-in user. It builds the client service from the
 * current user id and token, holds outgoing requests in a queue until login succeeds, and then
 * sends them in queue order. Pushed messages go to receive callbacks registered under a "sid_cid"
 * string key, and connection listeners hear about connects, disconnects and kick-outs. Login
 * failures branch by code: 101 drops queued requests, 403 moves to another server IP and refreshes
 * the token off the main thread, and any other code retries connect once until a login succeeds.
 * Errors and disconnects also move to another IP through SocketIpManager, and most steps report a
 * statistic.
 */
package com.netease.huatian.net.socket;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.netease.common.socketcore.socket.MsgFrame;
import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.R;
import com.netease.huatian.bean.socket.SocketLoginResponse;
import com.netease.huatian.bean.socket.SocketTimeOut;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.jsonbean.JSONSocketBase;
import com.netease.huatian.module.welcome.WelcomeDataApi;
import com.netease.huatian.net.socket.helper.SocketRequestHelper;
import com.netease.huatian.phone.PhoneCallStatics;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketManager {

    /**
     * Volatile so that the double-checked lock in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private volatile static SocketManager instance;
    private List<SocketConnectCallback> connectCallbacks;
    /**
     * Raw map whose keys are "sid_cid" strings and whose values are ArrayLists of
     * SocketReceiveCallback, filled by registerReceiveCallback and read in onMessage.
     */
    private ConcurrentHashMap receiveCallbacks;
    /**
     * Null until connect() runs with a non-empty user id and token, and null again after
     * disconnect(), so every use checks for null first.
     */
    private SocketClientService clientService;
    private boolean kickedOut;
    /**
     * Limits the automatic reconnect after a generic login failure to one attempt; only
     * onLoginSuccess clears it again.
     */
    private boolean loginRetrying = false;

    /**
     * 待发送消息缓存队列
     * 当socket未连接时，将消息假如到等待队列。
     * 当socket登录成功后，直接发送待发送队列中的消息
     */
    private ConcurrentLinkedQueue<SendMessageWrapper> pendingMessages;


    /**
     * One outgoing request, kept until it can be sent; send() registers the reply type and then
     * writes the frame through the outer clientService.
     */
    public class SendMessageWrapper<T> {
        short sid;
        short cid;
        SocketBase body;
        SocketMessageCallback<T> callback;

        public SendMessageWrapper(short sid, short cid, SocketBase body, SocketMessageCallback<T> callback) {
            this.sid = sid;
            this.cid = cid;
            this.body = body;
            this.callback = callback;
        }

        @Nullable
        public SocketMessageCallback getCallback() {
            return callback;
        }

        public void send() {
            if (callback != null) {
                // The callback's type is registered under this sid/cid before the frame goes out,
                // so the entry is already in place when a reply can arrive.
                SocketEventMap.getInstance().register(sid, cid, callback.getType());
            }

            SocketBase socketBase = this.body;
            // A null body is replaced with an empty SocketBase, so the frame always carries a body
            // object.
            if (socketBase == null) {
                socketBase = new SocketBase();
            }
            MsgFrame msgFrame = new MsgFrame(sid, cid, 0, socketBase);
            // Relies on the outer clientService being set; callers invoke send() only when the
            // service reports it is connected or from onLoginSuccess.
            clientService.sendMessageWithCallback(msgFrame, callback);
        }
    }

    private SocketManager() {
        pendingMessages = new ConcurrentLinkedQueue<>();
        connectCallbacks = new CopyOnWriteArrayList<>();
        receiveCallbacks = new ConcurrentHashMap();

    }

    /**
     * Empties the queue, failing each request that has a callback with the given code, sub-code -2
     * and text, and reporting that failure; requests without a callback are dropped quietly.
     */
    private void clearPendingMessages(int errorCode, String content){
        Iterator<SendMessageWrapper> it = pendingMessages.iterator();
        while (it.hasNext()){
            SendMessageWrapper wrapper = it.next();
            it.remove();
            SocketMessageCallback callback = wrapper.getCallback();
            if(callback != null){
                Log.d("SocketManager", "clearTempData: callback no recycle");
                callback.onFailure(errorCode, -2, content);
                PhoneCallStatics.sendSocketResponseFail(SocketManager.getInstance().getConnectAddress(), wrapper.sid, wrapper.cid, errorCode, SocketManager.getInstance().getConnectPort(), SocketManager.getInstance().getConnectHost(), -2, content);
            }else {
                Log.d("SocketManager", "clearTempData: callback recycle");
            }
        }

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    public interface SocketConnectCallback {
        void onDisconnected(int code, String msg);
        void onKickedOut(int code, String msg);
        void onConnected(int code, String msg);
    }


    public interface SocketReceiveCallback<T> {
        void onSocketEvent(short sid, short cid, T data, int errorCode, String msg);
    }

    /**
     * Holds the real callback through a WeakReference, so a pending request does not keep it
     * reachable. Once it is collected, getType falls back to the base type, isReferenceValid
     * returns false, and onFailure and onSuccess do nothing.
     */
    public static class SocketMessageCallbackWrapper<T> extends SocketMessageCallback<T> {
        WeakReference<SocketMessageCallback<T>> callbackRef;

        public SocketMessageCallbackWrapper(SocketMessageCallback<T> callback) {
            callbackRef = new WeakReference<SocketMessageCallback<T>>(callback);
        }

        @Override
        public Type getType() {
            if(callbackRef != null){
                SocketMessageCallback<T> callback = callbackRef.get();
                if(callback != null) {
                    return callback.getType();
                }
            }
            return super.getType();
        }

        @Override
        public boolean isReferenceValid() {
            if(callbackRef != null){
                SocketMessageCallback<T> callback = callbackRef.get();
                if(callback != null){
                    return  callback.isReferenceValid();
                }
            }
            return false;
        }

        @Override
        public void onFailure(int cid, int subcid, String msg) {
            if(callbackRef != null){
                SocketMessageCallback<T> callback = callbackRef.get();
                if(callback != null){
                    callback.onFailure(cid, subcid, msg);
                }
            }
        }

        @Override
        public void onSuccess(T data, int cid, String msg) {
            if(callbackRef != null){
                SocketMessageCallback<T> callback = callbackRef.get();
                if(callback != null){
                    callback.onSuccess(data, cid, msg);
                }
            }
        }
    }

    //连接和心跳无响应的回调
    SocketManager.SocketReceiveCallback<SocketTimeOut> kickOutCallback = new SocketManager.SocketReceiveCallback<SocketTimeOut>() {
        @Override
        public void onSocketEvent(short sid, short cid, SocketTimeOut data, int errorCode, String errorMsg) {
            Log.e("SocketManager", "onSocketEvent: time out :" + errorCode);
            // Code 2 is handled as a kick-out: log out, fail queued requests with -1, set the flag
            // and tell listeners; any other code only schedules a retry.
            if(errorCode == 2){
                 if (clientService != null) {
                     clientService.logOut();
                     clearPendingMessages(-1, errorMsg);
                     kickedOut = true;
                     notifyKickedOut(errorCode, errorMsg);
                 }
                SendStatistic.reportSocketLogin("socket_logout_kick_out" ,getConnectAddress(), getConnectPort(), getConnectHost(), errorMsg);
            } else {
                if (clientService != null) {
                    clientService.scheduleRetry();
                }
            }
            // The handler removes itself after its first event, which is why onConnected registers
            // it again on every new connection.
            unregisterReceiveCallback(this);
        }
    };

    private void notifyDisconnected(String errorMsg) {
        if (connectCallbacks != null && !connectCallbacks.isEmpty()) {
            // The listeners sit in a CopyOnWriteArrayList, so a listener may remove itself during
            // this loop without a ConcurrentModificationException.
            for (SocketConnectCallback connectCallback : connectCallbacks) {
                connectCallback.onDisconnected(android.R.attr.port, errorMsg);
            }
        }
    }

    private void notifyKickedOut(int errorCode, String errMsg){
        // The toast is shown even when no connect listener is registered.
        CustomToast.showShortText(AppUtil.getApplication().getString(R.string.txt_login_another));
        if (connectCallbacks != null && !connectCallbacks.isEmpty()) {
            for (SocketConnectCallback connectCallback : connectCallbacks) {
                connectCallback.onKickedOut(errorCode, errMsg);
            }
        }
    }

    private void notifyConnected() {
        if (connectCallbacks != null && !connectCallbacks.isEmpty()) {
            for (SocketConnectCallback connectCallback : connectCallbacks) {
                connectCallback.onConnected(0, "");
            }
        }
    }

    public void removeConnectCallback(SocketConnectCallback connectCallback){
        if(connectCallback != null && connectCallbacks != null && connectCallbacks.contains(connectCallback)){
             connectCallbacks.remove(connectCallback);
        }
    }

    /**
     * 取消注册事件回调
     */
    public void unregisterReceiveCallback(SocketReceiveCallback callback) {
        if (L.isDebug) {
            L.verbose("SocketManager", "method->unregisterEvent callback addr:" + callback);
        }

        if (receiveCallbacks != null) {
            // A callback may be registered under several sid/cid keys, so every list is scanned.
            // Matches are collected first and removed afterwards so no list changes while it is
            // being iterated, and matching is by identity.
            for (Object obj : receiveCallbacks.keySet()) {
                String key = (String) obj;
                ArrayList<SocketReceiveCallback> deleteCallBacks = new ArrayList<>();
                ArrayList<SocketReceiveCallback> callbackList = (ArrayList<SocketReceiveCallback>) receiveCallbacks.get(key);
                for (SocketReceiveCallback callback1 : callbackList) {
                    if (callback == callback1) {
                        deleteCallBacks.add(callback);
                        if (L.isDebug) {
                            L.verbose("SocketManager", "method->unregisterEvent delete callBack size: " + deleteCallBacks.size());
                        }
                    }
                }
                callbackList.removeAll(deleteCallBacks);
            }
        }
    }

    public String getConnectAddress() {
        if (clientService != null) {
            return clientService.getWrapperId();
        }
        // Returns an empty string while no client service exists.
        return "";
    }

    public String getConnectPort() {
        if (clientService != null) {
            return clientService.getHost();
        }
        return "";
    }

    public String getConnectHost() {
        if (clientService != null) {
            return clientService.getPort();
        }
        return "";
    }

    /**
     * Drops the service after logging out, so the next connect() builds a new one with the user id
     * and token current at that moment.
     */
    public void disconnect() {
        if (clientService != null) {
            clientService.logOut();
            clientService = null;
        }
    }


    public void connect() {

        String uid = CurUserInfo.getInstance().getUserId();
        String token = CurUserInfo.getInstance().getAccessToken2();
        // Without both credentials nothing happens, and queued messages stay in the queue.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            return;
        }

        // The service and its event callback are created only on the first call or after
        // disconnect(); later calls reuse them and only call connect again.
        if (clientService == null) {
            clientService = new SocketClientService(uid, token);
            clientService.setEventCallback(new SocketClientService.SocketEventCllback() {
                @Override
                public void onLoginSuccess(SocketLoginResponse response) {
                    loginRetrying = false;
                    // Sends the queued requests in insertion order, removing each one after it is
                    // sent.
                    Iterator iterator = pendingMessages.iterator();
                    while(iterator.hasNext()){
                        SendMessageWrapper wrapper = (SendMessageWrapper) iterator.next();
                        wrapper.send();
                        iterator.remove();
                    }
                    notifyConnected();
                    SendStatistic.reportSocketLogin("socket_login" ,getConnectAddress(), getConnectPort(), getConnectHost(), "");
                }

                @Override
                public void onConnected(int errorCode, String errorMsg) {
                    // Registers the timeout handler for this connection; it is needed again each
                    // time because it unregisters itself after firing.
                    SocketRequestHelper.requestTimeOut(kickOutCallback);
                    SendStatistic.reportSocketLogin("socket_connected" ,"", getConnectPort(), getConnectHost(), "");
                }

                @Override
                public void onLoginFailed(long timestamp, int errorCode, String errorMsg) {
                    // Logs out first on every failure, before the code decides what follows.
                    clientService.logOut();
                    if (errorCode == 101) {
                        clearPendingMessages(-1, errorMsg);
                        SendStatistic.reportSocketLogin("socket_login_double" ,getConnectAddress(), getConnectPort(), getConnectHost(), errorMsg);
                    } else if (errorCode == 403) {
                        // 403: move to the next IP, refresh login state on a worker thread and
                        // hand the new token to the service if it still exists. Queued requests
                        // fail with the token error text, and no reconnect is started here.
                        SocketIpManager.getInstance().removeFirstIp();
                        ThreadHelp.execute(new Runnable() {
                            @Override
                            public void run() {
                                WelcomeDataApi.refreshLoginState(AppUtil.getApplication());
                                String accessToken = PrefHelper.getString2("access_token2", "");
                                if (clientService != null) {
                                    clientService.setToken(accessToken);
                                }
                            }
                        });
                        clearPendingMessages(errorCode, AppUtil.getApplication().getString(R.string.txt_token_verify_error));
                        SendStatistic.reportSocketLogin("socket_login_refresh_token" ,getConnectAddress(), getConnectPort(), getConnectHost(), errorMsg);
                    } else {
                        SendStatistic.reportSocketLogin("socket_fail" ,getConnectAddress(), getConnectPort(), getConnectHost(), errorMsg);
                        // Retries once; a second generic failure before a successful login does
                        // not reconnect again.
                        if(!loginRetrying){
                            loginRetrying = true;
                            connect();
                        }
                    }
                }

                @Override
                public void onDisconnected(int code, String msg) {
                    SendStatistic.reportSocketLogin("socket_fail" ,getConnectAddress(), getConnectPort(), getConnectHost(), "");
                    //socket连接断开->切换可用的IP
                    SocketIpManager.getInstance().removeFirstIp();
                    notifyDisconnected(msg);
                }

                @Override
                public void onError(String result, int error, String error_msg) {
                    SendStatistic.reportSocketLogin("socket_fail" ,getConnectAddress(), getConnectPort(), getConnectHost(), result);
                    SocketIpManager.getInstance().removeFirstIp();
                    clearPendingMessages(-1, result);
                    notifyDisconnected(error_msg);
                }

                @Override
                public void onMessage(short sid, short cid, int errorCode, String errorMsg, Object data) {
                    // Builds the key in the same format as registerReceiveCallback, for example
                    // sid 3 and cid 12 give "3_12"; every non-null callback in that list receives
                    // the raw data.
                    if (SocketManager.instance.receiveCallbacks.get(String.valueOf(sid) + "_" + String.valueOf(cid)) != null) {
                        ArrayList callbackList = (ArrayList) SocketManager.instance.receiveCallbacks.get(String.valueOf(sid) + "_" + String.valueOf(cid));
                        for (int i = 0; i < callbackList.size(); i++) {
                            JSONSocketBase socketBase = new JSONSocketBase();
                            if (callbackList.get(i) != null) {
                                SocketReceiveCallback socketReceiveCallback = (SocketReceiveCallback) callbackList.get(i);
                                socketReceiveCallback.onSocketEvent(sid, cid, data, errorCode, errorMsg);
                            }
                        }
                    }
                }

                @Override
                public void onRc4Message(Object data) {
                    SendStatistic.reportSocketLogin("socket_exchangekey" ,"", getConnectPort(), getConnectHost(), "");
                }
            });
        }
        clientService.connect();
    }

    public void addConnectCallback(SocketConnectCallback socketConnectCallback) {
        if (socketConnectCallback != null && connectCallbacks != null) {
            connectCallbacks.add(socketConnectCallback);
        }
    }


    /**
     * Registers the payload class with SocketEventMap and creates the list for this key on first
     * use. The same callback is added only once per key, as checked by contains.
     */
    public <T> void registerReceiveCallback(short sid, short cid, Class<T> classType, SocketReceiveCallback<T> receiveCallback) {
        SocketEventMap.getInstance().register(sid, cid, classType);

        if (receiveCallbacks.get(String.valueOf(sid) + "_" + String.valueOf(cid)) == null) {
            receiveCallbacks.put(String.valueOf(sid) + "_" + String.valueOf(cid), new ArrayList<SocketReceiveCallback>());
        }

        ArrayList receiveCallbackList = (ArrayList) receiveCallbacks.get(String.valueOf(sid) + "_" + String.valueOf(cid));
        if (!receiveCallbackList.contains(receiveCallback)) {
            receiveCallbackList.add(receiveCallback);
        }

        if (L.isDebug) {
            L.verbose("SocketManager", "method->registerSocketEvent sid" + sid + " cid: " + cid + " callback addr: " + receiveCallback);
        }
    }


    /**
     * Synchronized so that queueing and connecting decisions do not interleave. With no service:
     * queue and connect; while connecting: queue only; when connected: send now; in any other
     * state: queue and connect.
     */
    public synchronized <T> void enqueueMessage(short sid, short cid, int sequence, int timeout, SocketBase body, SocketMessageCallback<T> callback) {
        SendMessageWrapper wrapper = new SendMessageWrapper<T>(sid, cid, body, callback);
        if (clientService == null) {
            pendingMessages.add(wrapper);
            connect();
        } else if(clientService.isConnecting()) {
            pendingMessages.add(wrapper);
        } else if(clientService.isSocketConnected()){
            wrapper.send();
        } else {
            pendingMessages.add(wrapper);
            connect();
        }
    }

    /**
     * Passes 0 for both sequence and timeout.
     */
    public void sendRequest(short sid, short cid, SocketBase body, SocketMessageCallback callback) {
        enqueueMessage(sid, cid, 0, 0, body, callback);
    }

    public void release() {

    }
}
