/*
 * Process-wide singleton that joins the event emitter to the connection engine: configure passes a
 * SocketClient's settings to the engine, send and sendKey put byte arrays on a blocking queue that
 * the engine's writer drains, and emit delivers events to listeners. The connection state is an
 * int shared with the engine, starting at 4, the value the engine uses for disconnected.
 */
package com.netease.common.socketcore.socket;

import android.os.Handler;
import android.os.Looper;

import com.netease.common.socketcore.socket.protoclo.IHeaderProtocol;
import com.netease.huatian.common.log.L;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketWrapper extends Emitter {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile SocketWrapper instance  = null;
    /**
     * Set by the engine: 0 while connecting, 2 after the handshake is queued and 4 when
     * disconnected.
     */
    private int                  state     = 4;
    private SocketClientEngine   engine;
    private byte[] key;
    private int    maxRetries;
    private int    reconnectCount;
    private byte[] endMarker;

    // 请求发送队列
    private LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<>();

    private IHeaderProtocol headerProtocol;
    /**
     * Bound to the main looper, so non-sticky events reach listeners on the main thread.
     */
    private static final Handler                 mainHandler     = new Handler(Looper.getMainLooper());

    private SocketWrapper() {
        this.engine = new SocketClientEngine(this);
        this.headerProtocol = new DefaultHeaderProtocol();
    }


    public static SocketWrapper getInstance() {
        if (instance == null) {
            synchronized (SocketWrapper.class) {
                if (instance == null) {
                    instance = new SocketWrapper();
                }
            }
        }
        return instance;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    @Override
    public Emitter emit(final String event, final Object... args) {
        // Sticky events are dispatched at once on the caller's thread; all others are posted to
        // the main thread and run later, in posting order.
        if (hasStickyEvent(event)) {
            super.emit(event, args);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SocketWrapper.super.emit(event, args);
                }
            });
        }
        return this;
    }

    public void configure(SocketClient client) {
        engine.setConfig(client);
        this.maxRetries = client.getRetryCount();
        this.endMarker = client.getEndMarker();
        // The client's key becomes the heartbeat payload; setKey can replace it later.
        this.key = client.getKey();
    }

    public void clearSendQueue() {
        sendQueue.clear();
    }

    public void disconnect() {
        engine.disconnect();
    }

    public byte[] getKey() {
        return key;
    }

    public IHeaderProtocol getHeaderProtocol() {
        return headerProtocol;
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    public byte[] getEndMarker() {
        return endMarker;
    }

    public LinkedBlockingQueue<byte[]> getSendQueue() {
        return sendQueue;
    }

    public int getState() {
        return state;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public boolean isSocketClosed() {
        return engine.isSocketClosed();
    }

    public boolean isSocketConnected() {
        return engine.isSocketConnected();
    }

    public void reconnect() {
        engine.reconnect();
    }

    /**
     * 发送消息
     *
     */
    public void send(Object... args) {
        try {
            if (sendQueue != null && args != null) {
                // Only the first argument is queued and it is cast to a byte array; the offer
                // waits up to one second for space.
                boolean queued = sendQueue.offer((byte[]) args[0], 1000L, TimeUnit.MILLISECONDS);
                L.debug("ContentValues","send: success:" + queued);
            }
        } catch (InterruptedException e) {
            L.error("ContentValues","send: interruption" + e);
        }
    }

    /**
     * 发送end 消息到发送队列
     */
    public void sendEndMessage() {
        if (endMarker == null) {
            // Falls back to the bytes of "end" when no end marker was configured.
            endMarker = "end".getBytes();
        }
        if (sendQueue != null) {
            L.error("ContentValues","sendEndMessaeg");
            sendQueue.offer(endMarker);
        }
    }

    /**
     * 发送key（心跳数据）到发送队列
     * @return 是否成功加入发送队列
     */
    protected boolean sendKey() {
        if (sendQueue != null && key != null) {
            // The offer result tells heartbeatTick whether to decrement the beat count.
            return sendQueue.offer(key);
        }
        return false;
    }

    public void setReconnectCount(int reconnectCount) {
        this.reconnectCount = reconnectCount;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void startHeartbeat() {
        engine.startHeartbeat();
    }

    private static class DefaultHeaderProtocol implements IHeaderProtocol {

        @Override
        public int getHeaderLength() {
            // Fixed header length of 4 used by the default protocol.
            return 4;
        }
    }

}
