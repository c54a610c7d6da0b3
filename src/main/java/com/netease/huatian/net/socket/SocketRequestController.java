/*
 * Tracks requests still waiting for a reply, keyed by a positive command number, and fails them
 * with a timeout message if they are still pending when their timer fires. Each
 * ResponseTimerListener is a TimerTask on one shared Timer. addRequest stores and schedules it,
 * removeRequest cancels it and forgets it, and when it fires first it removes itself and posts the
 * failure to the main thread. clearAllRequests cancels every tracked task and drops its callback.
 */
package com.netease.huatian.net.socket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import com.netease.common.socketcore.socket.MsgFrame;
import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.common.log.L;
import com.netease.huatian.phone.PhoneCallStatics;

import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class SocketRequestController {

    private static volatile SocketRequestController instance;
    private LruCache<Integer, ResponseTimerListener> pendingRequests;
    private static Timer timer;
    private static final  Handler mainHandler = new Handler(Looper.getMainLooper());

    private SocketRequestController() {
        // Holds at most 50 entries; adding a 51st removes the least recently used one from the
        // map.
        pendingRequests = new LruCache<>(50);
        timer = new Timer();
    }

    public static SocketRequestController getInstance() {
        if (instance == null) {
            synchronized (SocketRequestController.class) {
                if (instance == null) {
                    instance = new SocketRequestController();
                }
            }
        }

        return instance;
    }

    public static class ResponseTimerListener extends TimerTask {
        private SocketMessageCallback callback;
        private int command;
        private MsgFrame frame;

        public ResponseTimerListener(MsgFrame request, int command, SocketMessageCallback callback) {
            frame = request;
            this.command = command;
            this.callback = callback;
        }

        public void clearCallback() {
            Log.d("SocketRequestController", "clearCallback: ");
            callback = null;
        }

        public void scheduleTimeout(){
            // Waits 10000 ms and repeats every 10000 ms, but run() cancels the task on its first
            // run, so in effect it fires once, ten seconds after scheduling.
            timer.schedule(SocketRequestController.ResponseTimerListener.this, 10000, 10000);
        }

        public SocketMessageCallback getCallback(){
            return callback;
        }

        @Override
        public void run() {
            // Cancel stops the repeat, and removeRequest drops the map entry before the callback
            // runs.
            cancel();
            getInstance().removeRequest(command);

            L.info("SocketRequestController", "cancle: context" + command);


            // The failure is delivered on the main thread, not on the Timer thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {

                        // If the referenced callback is gone, the timeout is dropped without
                        // reporting.
                        if(!callback.isReferenceValid()){
                            L.debug("SocketRequestController", "run time out destory:" );
                            clearCallback();
                            return;
                        }

                        callback.onFailure(command, -1, "请求超时");
                        SocketManager manager = SocketManager.getInstance();
                        PhoneCallStatics.sendSocketResponseFail(manager.getConnectAddress(), frame.getService(),  frame.getCommand(), command, manager.getConnectPort(), manager.getConnectHost(), -1, "请求超时");
                    }
                    clearCallback();
                }
            });
        }

    }

    public void addRequest(int command, ResponseTimerListener timerListener) {
        if (command > 0 && timerListener != null) {
            // A command that is already tracked keeps its existing listener, and the new one is
            // never scheduled.
            if(getRequest(command) != null){
                return;
            }
            L.debug("SocketRequestController", "add: command:" + command);
            pendingRequests.put(command, timerListener);
            timerListener.scheduleTimeout();
        }
    }

    public ResponseTimerListener getRequest(int command) {
        // Commands of zero or below are never stored, so they always yield null.
        if (command > 0) {
            ResponseTimerListener listener = pendingRequests.get(command);
            if (listener != null) {
                return listener;
            }
        }
        return null;
    }

    public void removeRequest(int command) {
        if (command > 0) {
            ResponseTimerListener listener = pendingRequests.get(command);
            if(listener == null) {
                return;
            } else {
                listener = pendingRequests.remove(command);
            }

            if (listener != null) {
                listener.cancel();
            }
        }
    }

    public void clearAllRequests() {
        if (pendingRequests != null) {
            // Iterates over a snapshot copy, so evictAll afterwards does not disturb the loop.
            Collection<ResponseTimerListener> listeners = pendingRequests.snapshot().values();
            for (ResponseTimerListener listener:listeners) {
                listener.cancel();
                listener.clearCallback();
            }
            pendingRequests.evictAll();
        }
    }
}
