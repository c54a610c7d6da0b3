/*
 * Takes messages off the wrapper's send queue one at a time and frames each with a four-byte
 * little-endian length. Once a key exists, it RC4-encrypts each frame before writing it to the
 * stream. A beat counter, refilled from the wrapper's retry limit and lowered through
 * decrementBeatCount, decides when a reconnect is requested. init must run before send, since it
 * supplies the queue, counter and key.
 */
package com.netease.common.socketcore.socket.socketio;

import android.util.Log;

import com.netease.common.socketcore.socket.SocketWrapper;
import com.netease.common.socketcore.socket.entity.KeyParameter;
import com.netease.common.socketcore.socket.util.RC4Util;
import com.netease.huatian.common.log.L;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 向socket中写入消息，可以被打断（通过发送结束标记消息）
 */

public class Writter {

    private OutputStream outputStream;

    private RC4Util rc4Util = null;

    private KeyParameter keyParameter;

    private LinkedBlockingQueue<byte[]> sendQueue;

    private String errorMessage;

    /**
     * Counts down through decrementBeatCount and is refilled by resetBeatCount. Send failures
     * force it to 0 so that the next check requests a reconnect.
     */
    private int beatCount;

    /**
     * Set when a reconnect is requested. Nothing in this class clears it, so later checks emit
     * connect_error instead.
     */
    private boolean reconnecting;

    private SocketWrapper socketWrapper;


    public Writter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public void init(SocketWrapper socketWrapper, KeyParameter keyParameter) {

        this.socketWrapper = socketWrapper;

        if (socketWrapper != null) {

            sendQueue = socketWrapper.getSendQueue();

            beatCount = this.socketWrapper.getMaxRetries();

            this.keyParameter = keyParameter;

        }
    }

    public void resetBeatCount() {
        if (socketWrapper != null) {
            beatCount = socketWrapper.getMaxRetries();
        }
    }

    public void decrementBeatCount() {
        beatCount--;
        Log.d("socketio Writter", "updateBeatCount: " + beatCount);
    }

    /**
     * Example: 10 data bytes become a 14-byte frame starting 0E 00 00 00. The whole frame, length
     * included, is then encrypted with the ongoing keystream. Returns null on any failure.
     */
    private byte[] encrypt(byte[] data) {

        try {
            if (rc4Util == null && keyParameter.getKey() != null) {

                rc4Util = new RC4Util(keyParameter.getKey());
            }

            ByteBuffer messageBuffer = ByteBuffer.allocate(data.length + 4).order(ByteOrder.LITTLE_ENDIAN);
            messageBuffer.putInt(data.length + 4);

            messageBuffer.put(data);

            byte[] message = messageBuffer.array();

            if (rc4Util != null) {

                rc4Util.crypt(message);
            }
            return message;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks until a message is queued. It returns false on the end marker, a disconnected socket,
     * an encryption failure or a reconnect request. Messages taken while state is not 2 are
     * discarded.
     */
    public boolean send() throws RuntimeException {

        try {
            byte[] message = sendQueue.take();

            int state;

            if (socketWrapper != null && socketWrapper.isSocketConnected()) {

                if (Arrays.equals(message, socketWrapper.getEndMarker())) {
                    L.debug("socketio Writter", "catch end message");
                    return false;
                }

                state = socketWrapper.getState();

            } else {
                L.debug("socketio Writter", "writter closed");
                return false;
            }

            if (state != 2) {
                return true;
            }

            message = encrypt(message);

            if (message == null) {
                return false;
            }

            if (message != null && state == 2) {

                outputStream.write(message);

                outputStream.flush();
            }
            return true;

        } catch (InterruptedException e) {
            e.printStackTrace();
            errorMessage = "send error： InterruptedException";
            L.error("socketio Writter", "startSendTask: send  io error：" + e);
            beatCount = 0;
            return true;
        } catch (IOException e) {
            errorMessage = "send  io error";
            beatCount = 0;
            L.error("socketio Writter", "startSendTask: send  io error");
            return true;
        } finally {
            // This block runs after every path, including returns, and a reconnect request here
            // turns the result into false. errorMessage is set just before, so this text is what
            // connect_error carries.
            errorMessage = "reconnect error";
            if (handleReconnect()) {
                return false;
            }
        }
    }

    /**
     * Example: with max retries 3 and three decrementBeatCount calls without a reset, the count
     * reaches 0. The next send then emits reconnect and returns false.
     */
    private boolean handleReconnect() {
        if (reconnecting) {
            socketWrapper.emit("connect_error", errorMessage);
            return true;
        } else if (beatCount <= 0) {
            reconnecting = true;
            socketWrapper.emit("reconnect", "reconnect");
            return true;
        }
        return false;
    }


}
