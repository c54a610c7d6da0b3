/*
 * Reads length-prefixed frames from the socket stream and turns them into events on the
 * SocketWrapper. Each pass reads a fixed-size header and reports a beat to the listener. Once a
 * key is known, it decrypts the header and then the body with one continuing RC4 keystream, and it
 * parses the body into a MsgFrame. Until a key is set, the next frame is treated as the key frame
 * that supplies it. init must be called before read. Errors are raised as connect_error only while
 * the socket is still open.
 */
package com.netease.common.socketcore.socket.socketio;

import android.text.TextUtils;
import android.util.Base64;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.netease.common.socketcore.socket.MsgFrame;
import com.netease.common.socketcore.socket.SocketWrapper;
import com.netease.common.socketcore.socket.entity.KeyParameter;
import com.netease.common.socketcore.socket.entity.RC4entity;
import com.netease.common.socketcore.socket.entity.SocketBeatHeatBean;
import com.netease.common.socketcore.socket.protoclo.BeatHeatListener;
import com.netease.common.socketcore.socket.util.BytesUtils;
import com.netease.common.socketcore.socket.util.RC4Util;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.msgpack.jackson.dataformat.MessagePackFactory;

/**
 * 读取socket的消息，可被打断(通过socket关闭来打断)
 */

public class Reader {

    private InputStream inputStream;

    /**
     * Copied from the latest frame; it tells parseKeyEntity whether the key body is MessagePack or
     * JSON.
     */
    private boolean msgPackEncoded;

    /**
     * Created lazily from the local key on the first header after a key exists. It is then kept
     * for the rest of the stream, because the RC4 state has to continue across frames.
     */
    private RC4Util rc4Util = null;

    private SocketWrapper socketWrapper;

    private KeyParameter keyParameter;

    private ObjectMapper objectMapper;

    private BeatHeatListener beatHeatListener;

    public Reader(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setBeatHeatListener(BeatHeatListener beatHeatListener) {
        this.beatHeatListener = beatHeatListener;
    }

    public void init(SocketWrapper socketWrapper, KeyParameter keyParameter) {

        this.socketWrapper = socketWrapper;
        this.keyParameter = keyParameter;
    }

    /**
     * Loops over frames until the stream ends or fails. It returns true right after handling a
     * key, login or successful beat-ack frame; ordinary frames are emitted or dropped and the loop
     * keeps reading. It returns false after any error, which has already been passed to
     * notifyError.
     */
    public boolean read() throws RuntimeException {

        int totalLength;

        // Holds the last body as text and doubles as the message of any connect_error.
        String log = "";

        try {
            int headerLength = socketWrapper.getHeaderProtocol().getHeaderLength();

            byte[] headerBuffer = new byte[headerLength];

            // MessagePack mapper for binary bodies; unknown fields are ignored, so extra fields do
            // not fail parsing.
            objectMapper = new ObjectMapper(new MessagePackFactory());

            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            while (readHeader(headerBuffer)) {

                // Every header counts as a beat, including key and login frames, and the beat is
                // reported before any decryption or parsing.
                notifyBeat();

                // The header is decrypted here and the body later in decryptFrame with the same
                // instance. Reversing that order would put the keystream out of step with the
                // writer's.
                if (keyParameter.getKey() != null && rc4Util == null) {

                    rc4Util = new RC4Util(keyParameter.getLocalKey());
                }

                if (rc4Util != null) {

                    rc4Util.crypt(headerBuffer);
                }

                // The first four header bytes hold the frame's total length, header included, in
                // little-endian order. A top byte of 0x80 or more makes the value negative, which
                // ends the read.
                totalLength = BytesUtils.readIntLittleEndian(headerBuffer, 0);

                if (totalLength < 0) {
                    notifyError(log);
                    return false;
                }

                // Example: if the header were 16 bytes and totalLength 100, readFrame reads the
                // remaining 84 bytes. A null result means the frame was over the size limit and
                // has already been reported.
                MsgFrame nativeMsgFrame = readFrame(totalLength, headerLength);
                if (nativeMsgFrame == null) {
                    return false;
                }
                log = new String(nativeMsgFrame.getBody(), "UTF-8");
                msgPackEncoded = nativeMsgFrame.isMsgPack();

                // With no key yet, this frame is the key frame. parseKeyEntity stores the decoded
                // key so that the next read() builds the cipher. State is set to 2, which this
                // reader requires before emitting new_message and the writer requires before
                // sending.
                if (keyParameter.getKey() == null) {
                    RC4entity rc4entity = parseKeyEntity(nativeMsgFrame.getBody());
                    socketWrapper.setState(2);
                    if (rc4entity != null) {
                        socketWrapper.emit("rc4_new_message", log);
                    }
                    return true;
                }

                if (isLoginSuccess(nativeMsgFrame.getService(), nativeMsgFrame.getCommand())) {
                    socketWrapper.emit("login_success_message", nativeMsgFrame);
                    return true;
                }

                if (isBeatAck(nativeMsgFrame.getService(), nativeMsgFrame.getCommand())) {

                    SocketBeatHeatBean beatHeatBean;
                    // Flag 1 marks a MessagePack body; otherwise the UTF-8 text is parsed as JSON.
                    // A non-zero code ends the read as an error.
                    if (nativeMsgFrame.getFlag() == 1) {
                        beatHeatBean = objectMapper.readValue(nativeMsgFrame.getBody(), SocketBeatHeatBean.class);
                    } else {
                        beatHeatBean = GsonUtil.fromJson(log, SocketBeatHeatBean.class);
                    }
                    if (beatHeatBean.getCode() != 0) {
                        L.error("socketio Reader", "read: beat heart error");
                        notifyError(log);
                        return false;
                    }
                    return true;
                }

                // Frames other than key, login and beat-ack are dropped unless state is 2.
                boolean loginState = socketWrapper.getState() == 2;

                if (loginState) {
                    socketWrapper.emit("new_message", nativeMsgFrame);
                }
            }
            // The stream ended cleanly on a header boundary.
            notifyError(log);
            L.debug("socketio Reader", "read: has closed");

        } catch (IOException ex) {

            L.debug("socketio Reader", "read: IOException:" + ex);
            notifyError(log);

        } catch (Exception e) {
            L.debug("socketio Reader", "read: exception:" + e);
            notifyError(log);
        }
        return false;
    }

    private boolean isBeatAck(short service, short command) {
        return service == 4096
                && command == 4098;
    }


    private boolean isLoginSuccess(short service, short command) {
        return service == 4096
                && command == 4097;
    }

    /**
     * A frame above 5 MiB (5,242,880 bytes) is refused with a connect_error and null before any
     * buffer is allocated. Otherwise the rest of the frame is read fully, decrypted and parsed.
     */
    private MsgFrame readFrame(int totalLength, int headerLength) throws IOException {
        MsgFrame frame = null;

        if (totalLength > 5 * 1024 * 1024) {
            L.debug("socketio Reader", "read: super large data :" + totalLength);
            notifyError("super large data");
        } else {
            byte[] leftBuffer = new byte[totalLength - headerLength];
            ByteBuffer buffer = ByteBuffer.allocate(leftBuffer.length);
            readFully(buffer, leftBuffer.length);
            frame = decryptFrame(buffer.array());
        }
        return frame;
    }

    private MsgFrame newFrame(byte[] buffer) {

        MsgFrame frame = new MsgFrame();

        frame.parse(buffer);

        return frame;
    }

    /**
     * Skipped when the socket is already closed, so closing the socket to stop the reader does not
     * raise connect_error.
     */
    private void notifyError(String message) {
        if (!socketWrapper.isSocketClosed()) {
            L.debug("socketio Reader", "reader disconect");
            socketWrapper.emit("connect_error", message);
        }
    }

    /**
     * Fills the header across short reads. It returns false only when the stream ends before the
     * first header byte. An end partway through throws EOFException, which read() reports as an
     * error.
     */
    private boolean readHeader(byte[] header) throws IOException {
        int offset = 0;
        while (offset < header.length) {
            int read = inputStream.read(header, offset, header.length - offset);
            if (read == -1) {
                if (offset == 0) {
                    return false;
                }
                throw new EOFException("stream closed while reading header");
            }
            offset += read;
        }
        return true;
    }

    /**
     * Reads straight into the buffer's backing array, looping because one read may return fewer
     * bytes than asked.
     */
    private void readFully(ByteBuffer buffer, int length) throws IOException {
        int offset = 0;
        int read;

        while (offset < length && ((read = inputStream.read(buffer.array(), offset, length - offset)) != -1)) {

            offset += read;
        }

        // stream ended before the whole frame arrived
        if (offset < length) {
            throw new EOFException("stream closed while reading frame");
        }
    }


    /**
     * Decodes the key frame as MessagePack or JSON according to msgPackEncoded. A non-empty key is
     * Base64-decoded into keyParameter, making getKey non-null for the next read(). An empty key
     * leaves it null, so the following frame is again treated as a key frame.
     */
    private RC4entity parseKeyEntity(byte[] data) throws IOException {
        RC4entity rc4entity;

        String log = new String(data, "UTF-8");

        if (msgPackEncoded) {
            rc4entity = objectMapper.readValue(data, RC4entity.class);
        } else {
            rc4entity = GsonUtil.fromJson(log, RC4entity.class);
        }

        if (!TextUtils.isEmpty(rc4entity.getKey())) {

            keyParameter.setKey(Base64.decode(rc4entity.getKey().getBytes(), Base64.DEFAULT));

        }
        return rc4entity;
    }


    /**
     * Decrypts the body in place, continuing the keystream used for its header, then parses it.
     */
    private MsgFrame decryptFrame(byte[] buffer) {

        if (keyParameter.getKey() != null && rc4Util != null) {

            rc4Util.crypt(buffer);
        }
        MsgFrame frame = newFrame(buffer);

        return frame;
    }

    private void notifyBeat() {
        if (beatHeatListener != null) {
            beatHeatListener.onBeat();
        }
    }
}
