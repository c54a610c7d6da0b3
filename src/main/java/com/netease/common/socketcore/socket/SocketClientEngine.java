/*
 * Runs one TCP connection for SocketWrapper: connect opens the socket on a background task with
 * retries, builds and queues a handshake frame, then starts a read loop and a send loop that both
 * run while the socket stays connected. The wrapper is the shared hub, holding the connection
 * state (0 while connecting, 2 after the handshake is queued, 4 disconnected), the send queue the
 * writer drains, the key sent as a heartbeat and the events emitted to listeners. Heartbeats run
 * on a single low-priority scheduled thread and cancel themselves once the state is 4 or the
 * socket is gone.
 */
package com.netease.common.socketcore.socket;

import android.util.Base64;

import com.netease.common.socketcore.socket.entity.KeyParameter;
import com.netease.common.socketcore.socket.entity.RC4entity;
import com.netease.common.socketcore.socket.protoclo.BeatHeatListener;
import com.netease.common.socketcore.socket.socketio.Reader;
import com.netease.common.socketcore.socket.socketio.Writter;
import com.netease.huatian.common.log.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketClientEngine {

    /**
     * Supplies host, port and heartbeat timeout; setConfig has to run before connect or
     * startHeartbeat, which read it.
     */
    private SocketClient   config;
    /**
     * Created inside the send task, so it stays null until that task starts; heartbeatTick checks
     * for null before using it.
     */
    private Writter        writer;
    /**
     * Local key generated for each handshake; passed to the reader and writer and cleared on
     * disconnect.
     */
    private KeyParameter   keyParameter;
    private Socket         socket;
    private byte[]         handshakeBytes;
    private ScheduledExecutorService scheduler;
    private Future                   heartbeatFuture;
    private SocketWrapper            wrapper;

    public SocketClientEngine(SocketWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * start to read data from socket
     *
     * @param inputStream inputsteam
     */
    private void startReadTask(final InputStream inputStream) {
        EventThread.runLoopTask(new Runnable() {
            @Override
            public void run() {
                L.debug("socketio SocketClientEngine","run: start read task");
                Reader reader = new Reader(inputStream);
                // The reader shares the wrapper and the key parameter of the current handshake.
                reader.init(wrapper, keyParameter);
                reader.setBeatHeatListener(new BeatHeatListener() {
                    @Override
                    public void onBeat() {
                        // Each beat the reader reports resets the writer's beat count, while
                        // heartbeatTick decrements it for every heartbeat key queued.
                        writer.resetBeatCount();
                    }
                });
                // 持续读取socket消息，直到连接断开或读取失败
                Socket current;
                // The socket field is copied into a local once per pass so all checks see the same
                // object; the loop ends when read returns false or the socket is nulled,
                // disconnected or its input shut down.
                while ((current = socket) != null && current.isConnected() && !current.isInputShutdown() && reader.read()) {
                }
            }
        });
    }

    /**
     * start to send data which stored on the send queue
     *
     * @param os outputstream
     */
    private void startSendTask(final OutputStream os) {
        EventThread.runLoopTask(new Runnable() {
            @Override
            public void run() {
                L.debug("socketio SocketClientEngine","run startSendTask: send message ");
                writer = new Writter(os);
                writer.init(wrapper, keyParameter);
                // Also stops once the wrapper state becomes 4, or when send reports failure.
                while (socket != null && socket.isConnected() && !socket.isOutputShutdown() && wrapper.getState() != 4) {
                    // 从发送队列中取出消息并发送
                    if (!writer.send()) {
                        break;
                    }
                }
                L.debug("socketio SocketClientEngine", "writer thread is closed");
            }
        });
    }

    /**
     * prepare handshaking
     *
     * @return true, or false if an exception occurs
     */
    private boolean prepareHandshake() {
        try {
            keyParameter = new KeyParameter();
            // A random UUID with its dashes removed gives a 32-character hex key; its bytes are
            // kept locally and sent base64-encoded inside an RC4entity.
            String key = UUID.randomUUID().toString().replace("-", "");
            byte[] localKeyBytes = key.getBytes("UTF-8");
            keyParameter.setLocalKey(localKeyBytes);
            String localKeyBase64Str = Base64.encodeToString(key.getBytes(), android.util.Base64.DEFAULT);
            RC4entity rc4entity = new RC4entity(1, localKeyBase64Str);
            // The four-argument constructor sets context 0 and defaults flag to 1, so the
            // RC4entity is serialized as MessagePack.
            MsgFrame msgFrame = new MsgFrame((short) 4096, (short) 1, 0, rc4entity);
            handshakeBytes = msgFrame.toBytes();
            return true;
        } catch (Exception e) {
            L.error("socketio SocketClientEngine", "exception :" + e);
        }
        return false;
    }

    private void setStateDisconnected() {
        wrapper.setState(4);
    }

    /**
     * Cancels its own scheduled future once disconnected; otherwise queues the key and decrements
     * the writer's beat count only when that offer succeeds.
     */
    private void heartbeatTick() {
        if (wrapper.getState() == 4 || !isSocketConnected()) {
            if (heartbeatFuture != null && !heartbeatFuture.isCancelled()) {
                heartbeatFuture.cancel(true);
            }
            return;
        }

        if (wrapper.sendKey() && writer != null) {
            writer.decrementBeatCount();
        }
    }

    /**
     * Sets state 2 and puts the handshake bytes on the send queue; they reach the socket only
     * after the send task starts draining it.
     */
    private void sendHandshake() {
        // change connection state
        wrapper.setState(2);
        // send handshake message to socket
        wrapper.send(getHandshakeBytes());
    }

    public void setConfig(SocketClient config) {
        this.config = config;
    }

    /**
     * connect socket server
     */
    public void connect() {
        L.debug("socketio SocketClientEngine","connect: ");
        // State 0 and the connecting event happen on the caller's thread; the connection work runs
        // on a background task.
        wrapper.setState(0);
        wrapper.emit("connecting", new Object());
        //connect & read & send
        EventThread.runTask(new Runnable() {
            @Override
            public void run() {
                // Locks the engine, so an attempt cannot overlap disconnect or another connect
                // run.
                synchronized (SocketClientEngine.this) {
                    // Drops frames queued for a previous connection before the new handshake is
                    // queued.
                    wrapper.clearSendQueue();
                    // Attempts come from the wrapper's maxRetries, set by configure; with 0 the
                    // loop never runs and the disconnected path follows at once.
                    int tryCount = wrapper.getMaxRetries();
                    while (tryCount > 0) {
                        if (socket != null ) {
                            try {
                                // A socket left from an earlier attempt or connection is closed
                                // first, so each attempt starts with a fresh Socket.
                                socket.close();
                                socket = null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (socket == null || socket != null && !socket.isConnected()) {
                            try {
                                socket = new Socket();
                                // Ten-second connect timeout; a failure throws IOException, which
                                // is printed and costs one attempt.
                                socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), 10 * 1000);
                                int localPort = socket.getLocalPort();
                                L.debug("socketio SocketClientEngine", "socket port :" + localPort);
                                if (socket.isConnected()) {
                                    InputStream inputStream = socket.getInputStream();
                                    OutputStream os = socket.getOutputStream();
                                    // generate handshake key parameter (uuid, local key)
                                    if (!prepareHandshake()) {
                                        // A failed handshake preparation also costs one attempt,
                                        // skipping the shared decrement below.
                                        tryCount--;
                                        continue;
                                    }
                                    wrapper.emit("connect");
                                    // The handshake is queued before the send task starts, so it
                                    // is the first frame the writer sends.
                                    sendHandshake();
                                    // start to read data from socket
                                    startReadTask(inputStream);
                                    // start to send message to socket (including the first message of handshake)
                                    startSendTask(os);
                                    // Leaves tryCount positive, so the disconnected branch below
                                    // is skipped.
                                    break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        tryCount--;
                    }
                    // Reached with tryCount 0 only after every attempt failed; with maxRetries 10
                    // that is ten tries before state 4 and the disconnect event.
                    if (tryCount <= 0) {
                        //set connection state disconnected
                        setStateDisconnected();
                        // emmit disconnect
                        wrapper.emit("disconnect", new Object());
                    }
                }
            }
        });

    }

    /**
     * close the socket, stop send and read tasks,
     * and change the connection state
     */
    public synchronized void disconnect() {
        L.debug("socketio SocketClientEngine","disconnect: ");
        // Returns at once when the state is already 4, so a repeated call does nothing.
        if (wrapper == null || wrapper.getState() == 4) {
            return;
        }
        if (socket != null && !socket.isClosed()) {
            try {
                L.debug("socketio SocketClientEngine","run: disconnect thread");
                // The heartbeat is cancelled and the scheduler shut down first, so the next
                // startHeartbeat gets a new scheduler from getScheduler.
                if (heartbeatFuture != null && !heartbeatFuture.isCancelled()) {
                    heartbeatFuture.cancel(true);
                }
                if (scheduler != null && !scheduler.isShutdown()) {
                    scheduler.shutdownNow();
                }
            } finally {
                try {
                    if (!socket.isClosed()) {
                        // Nulling the socket makes both loop conditions fail on their next check,
                        // and clearing keyParameter means the next connect generates a fresh key.
                        socket.close();
                        L.debug("socketio SocketClientEngine","close socket：" + socket.isClosed());
                        socket = null;
                        keyParameter = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // set connection state
        wrapper.setState(4);
    }

    /**
     * Recreated whenever absent or shut down; threads are named "SocketEngine #n", with n counting
     * from 1 for each new scheduler.
     */
    public synchronized ScheduledExecutorService getScheduler() {
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor(
                    new ThreadFactory() {
                        private final AtomicInteger threadCount = new AtomicInteger(1);
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "SocketEngine #" + threadCount.getAndIncrement());
                            thread.setPriority(Thread.MIN_PRIORITY);
                            return thread;
                        }
                    });
        }
        return scheduler;
    }

    public byte[] getHandshakeBytes() {
        return handshakeBytes;
    }

    public synchronized boolean isSocketClosed() {
        return null == this.socket || socket.isClosed();
    }

    public synchronized boolean isSocketConnected() {
        return null != socket && socket.isConnected();
    }

    public void reconnect() {
        // Same as connect, which closes any existing socket before opening a new one.
        connect();
    }

    public void startHeartbeat() {
        // No heartbeat without a key, since the key is what each tick queues.
        if (wrapper.getKey() == null) {
            return;
        }
        // First tick after one timeout period and then every period; with the builder default that
        // is every 10000 ms.
        heartbeatFuture = getScheduler().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                heartbeatTick();
            }
        }, config.getTimeout(), config.getTimeout(), TimeUnit.MILLISECONDS);
    }

}
