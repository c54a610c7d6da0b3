/*
 * Connects a second user to the message socket over a plain TCP socket, so a test can take part
 * beside the app's own client. The constructor runs the handshake in order: a key-exchange frame
 * in the clear, then each direction switches to its own RC4 stream, then a login frame. After
 * that, send and read frame MessagePack maps behind a 16-byte little-endian header. Each direction
 * must pass every byte through its cipher in stream order, skipped frames included, or the two
 * ends fall out of step.
 */
package com.netease.huatian.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.msgpack.jackson.dataformat.MessagePackFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A second user's connection to the stand-in message socket, framed as the app's socket client
 * frames it (key exchange in the clear, then RC4, MessagePack bodies): for tests where another
 * user takes part at the same time as the app.
 */
public class RawSocketClient implements AutoCloseable {
    /**
     * Serializes and parses frame bodies as MessagePack maps through Jackson.
     */
    private final ObjectMapper pack = new ObjectMapper(new MessagePackFactory());
    private final Socket socket;
    private final DataInputStream in;
    /**
     * Both ciphers stay null until the key exchange ends, which is why the exchange frames are
     * sent and read unencrypted.
     */
    private Rc4Stream readCipher;
    private Rc4Stream writeCipher;
    /**
     * Per-connection request counter. It is pre-incremented in send, so the first frame carries 1.
     */
    private int context;

    /** Connects, exchanges keys and logs the user in. */
    public RawSocketClient(Store.User user) throws IOException {
        String[] address = StubServer.get().messageSocketAddress().split(":");
        socket = new Socket(address[0], Integer.parseInt(address[1]));
        // Reads block for at most 20 seconds, so a frame that never comes fails with a timeout
        // instead of hanging the test.
        socket.setSoTimeout(20000);
        in = new DataInputStream(socket.getInputStream());
        // Incoming frames are decrypted with this client's own key and outgoing ones with the key
        // the server answers. Each cipher is created only after the exchange reply has been read
        // in the clear.
        byte[] key = "raw-client-key-1".getBytes("UTF-8");
        Map<String, Object> exchange = new LinkedHashMap<String, Object>();
        exchange.put("key", Base64.getEncoder().encodeToString(key));
        send(4096, 1, exchange);
        Map<String, Object> answer = read(4096, 1);
        readCipher = new Rc4Stream(key);
        writeCipher = new Rc4Stream(Base64.getDecoder().decode((String) answer.get("key")));
        Map<String, Object> login = new LinkedHashMap<String, Object>();
        login.put("userId", Long.parseLong(user.id));
        login.put("token", user.token);
        send(4096, 4097, login);
        // The login answer is read only to wait for it; its content is not checked.
        read(4096, 4097);
    }

    /**
     * The header holds the total length including itself (16 + body), the service and command as
     * 16-bit values, a fixed 1, then the counter. A 10-byte body, for example, gives a 26-byte
     * frame whose first int is 26.
     */
    public void send(int service, int command, Map<String, Object> body) throws IOException {
        byte[] bytes = pack.writeValueAsBytes(body);
        ByteBuffer bb = ByteBuffer.allocate(16 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(16 + bytes.length).putShort((short) service).putShort((short) command).putInt(1).putInt(++context);
        bb.put(bytes);
        byte[] frame = bb.array();
        // After the exchange, the whole frame, header included, is encrypted in one pass.
        if (writeCipher != null) {
            writeCipher.crypt(frame);
        }
        socket.getOutputStream().write(frame);
        socket.getOutputStream().flush();
    }

    /** Reads frames until one of service/command comes; answers its body (or its data). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> read(int service, int command) throws IOException {
        // The length is decrypted on its own first because it sizes the rest. The rest is then
        // decrypted with the same stream, which continues where the four length bytes left off.
        // The length counts itself, so 4 is subtracted.
        while (true) {
            byte[] length = new byte[4];
            in.readFully(length);
            if (readCipher != null) {
                readCipher.crypt(length);
            }
            byte[] frame = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt() - 4];
            in.readFully(frame);
            if (readCipher != null) {
                readCipher.crypt(frame);
            }
            ByteBuffer bb = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
            // Service and command are masked to unsigned values, so ids above 32767 compare
            // correctly with the int arguments.
            int s = bb.getShort() & 0xFFFF;
            int c = bb.getShort() & 0xFFFF;
            // The fixed int and the counter are skipped.
            bb.getInt();
            bb.getInt();
            byte[] body = new byte[bb.remaining()];
            bb.get(body);
            // Frames for other service and command pairs are dropped, but only after decryption,
            // so the cipher stays in step.
            if (s == service && c == command) {
                Map<String, Object> map = pack.readValue(body, Map.class);
                return map.get("data") instanceof Map ? (Map<String, Object>) map.get("data") : map;
            }
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private static final class Rc4Stream {
        private final int[] s = new int[256];
        private int i;
        private int j;

        /**
         * Key schedule: starts from the identity permutation and swaps each slot with one chosen
         * from the key bytes, cycling through the key. The key must be non-empty, since k %
         * key.length divides by its length.
         */
        Rc4Stream(byte[] key) {
            for (int k = 0; k < 256; k++) {
                s[k] = k;
            }
            for (int k = 0, m = 0; k < 256; k++) {
                m = (m + (key[k % key.length] & 0xFF) + s[k]) & 0xFF;
                int t = s[k];
                s[k] = s[m];
                s[m] = t;
            }
        }

        /**
         * Encrypts or decrypts in place, because XOR is its own inverse. i and j persist between
         * calls, so successive calls continue one keystream and must follow the byte order on the
         * wire.
         */
        void crypt(byte[] data) {
            for (int k = 0; k < data.length; k++) {
                i = (i + 1) & 0xFF;
                j = (j + s[i]) & 0xFF;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
                data[k] ^= s[(s[i] + s[j]) & 0xFF];
            }
        }
    }
}
