/*
 * Opens a WebSocket to the editor server as soon as it is constructed and turns socket events into
 * calls on a caller-supplied Editor. Text frames are parsed as JSON and routed by their "type"
 * field. Connect and disconnect events, and the heartbeat text and interval, are also delegated to
 * the Editor. close, isConnected and sendMessage act on the same client; send and close errors are
 * logged rather than thrown.
 */
package com.netease.mobidroid.visualization;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.netease.mobidroid.android_websockets.WebSocketClient;
import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.utils.StringEncrypt;

import java.io.IOException;
import java.net.URI;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class EditorConnection {

    private final WebSocketClient client;
    private final Editor editor;
    WebSocketClient.Listener listener;
    WebSocketClient.HeartbeatSetting heartbeatSetting;

    public EditorConnection(URI serverEditorUrl, Editor editor, Handler handler)
            throws EditorConnectionException {
        // The listener is built before editor is assigned, but it only reads that field when an
        // event fires, and editor is set before connect starts the socket.
        listener = new WebSocketClient.Listener() {
            @Override
            public void onDisconnect(int code, String reason) {
                LogUtil.debug("DA.EditorConnection", String.format("Disconnected! Code: %d Reason: %s", code, reason));
                EditorConnection.this.editor.onDisconnect();
                // onDisconnect is called before onWebSocketClose, so the Editor hears about the
                // drop before it sees the close code.
                EditorConnection.this.editor.onWebSocketClose(code);
            }

            @Override
            public void onError(Exception e) {
                if (e != null && e.getMessage() != null) {
                    LogUtil.error("DA.EditorConnection", "Websocket Error: " + e.getMessage());
                } else {
                    LogUtil.error("DA.EditorConnection", "Unknown websocket error occurred");
                }
            }

            @Override
            public void onMessage(byte[] data) {
                // Binary frames are only logged; no Editor method receives them.
                LogUtil.debug("DA.EditorConnection", String.format("Got binary message! %s", StringEncrypt.bytesToString(data)));
            }

            @Override
            public void onConnect() {
                LogUtil.debug("DA.EditorConnection", "Connected!");
                EditorConnection.this.editor.onWebSocketOpen();
            }

            @Override
            public void onMessage(String message) {
                LogUtil.info("DA.EditorConnection", "Received message from editor:\n" + message);
                try {
                    JSONObject messageJson = new JSONObject(message);
                    // getString throws when "type" is missing, so such a message is logged by the
                    // catch below and dropped. "message" is optional and is only logged.
                    final String type = messageJson.getString("type");
                    final String msg = messageJson.optString("message");
                    LogUtil.error("abc", "message: " + message);
                    LogUtil.error("abc", "type: " + type);
                    LogUtil.error("abc", "msg: " + msg);
                    // TOKEN_EXIST is handled the same as CLOSE, and any other type is ignored. A
                    // version message without "payload" throws and is logged.
                    if (type.equalsIgnoreCase("CLOSE") || type.equalsIgnoreCase("TOKEN_EXIST")) {
                        EditorConnection.this.editor.onEditorClose();
                    } else if ("version".equalsIgnoreCase(type)) {
                        EditorConnection.this.editor.onVersionMessage(messageJson.getJSONObject("payload"));
                    } else if ("version_change".equalsIgnoreCase(type)) {
                        EditorConnection.this.editor.onVersionChange(messageJson.getJSONObject("payload"));
                    }
                } catch (Exception e) {
                    LogUtil.error("DA.EditorConnection", "Exception message:" + e);
                }
            }
        };
        heartbeatSetting = new WebSocketClient.HeartbeatSetting() {
            @Override
            public String getHeartbeatMessage() {
                // The heartbeat text and interval are asked of the Editor each time the client
                // needs them rather than captured once.
                return EditorConnection.this.editor.getHeartbeatMessage();
            }

            @Override
            public long getHeartbeatInterval() {
                return EditorConnection.this.editor.getHeartbeatInterval();
            }
        };
        this.editor = editor;
        client = new WebSocketClient(serverEditorUrl, listener, null, heartbeatSetting, handler);
        // Connecting starts inside the constructor; there is no separate start call.
        client.connect();
    }

    public void close() {
        if (client == null)
            return;
        try {
            // Failures while disconnecting are logged and swallowed, so close never throws.
            client.disconnect();
        } catch (Exception e) {
            LogUtil.errorWithThrowable("DA.EditorConnection", "close;error", e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void sendMessage(String message) {
        try {
            // Send failures are logged and swallowed; the caller gets no signal that the message
            // was lost.
            client.send(message);
        } catch (Exception e) {
            LogUtil.errorWithThrowable("DA.EditorConnection", "sendMessage;error", e);
        }
    }

    /**
     * Callbacks the connection drives: socket open and close events, parsed editor messages by
     * type, and the heartbeat settings.
     */
    public interface Editor {
        void onEditorClose();

        void onDisconnect();

        void onVersionMessage(JSONObject versions);

        long getHeartbeatInterval();

        void onVersionChange(JSONObject versions);

        String getHeartbeatMessage();

        void onWebSocketClose(int code);

        void onWebSocketOpen();
    }

    /**
     * Keeps only the wrapped throwable's message, not the throwable itself as its cause.
     */
    public class EditorConnectionException extends IOException {

        private static final long serialVersionUID = -1884953175346045636L;

        public EditorConnectionException(Throwable e) {
            super(e.getMessage());
        }
    }
}
