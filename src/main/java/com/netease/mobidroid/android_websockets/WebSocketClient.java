/*
 * Wraps an OkHttp web socket for one URI. connect starts it, and OkHttp's listener thread reports
 * open, messages, closing and failure to the Listener. The heartbeat runnable runs on the supplied
 * Handler. The volatile webSocket and connected fields are shared between those threads and the
 * callers of send and disconnect. After a close or failure, closed() clears both fields, so
 * connect can be called again.
 */
package com.netease.mobidroid.android_websockets;

import android.os.Handler;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The visual editor's web socket: connects, tells the listener what arrives, and sends a
 * heartbeat at the interval the editor asks for.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    public interface HeartbeatSetting {
        String getHeartbeatMessage();

        long getHeartbeatInterval();
    }

    /**
     * One client is shared by every instance. A read timeout of 0 disables the timeout, so a quiet
     * socket between heartbeats is not dropped by the client.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private final URI uri;
    private final Listener listener;
    private final Map<String, String> extraHeaders;
    private final HeartbeatSetting heartbeatSetting;
    private final Handler handler;
    private volatile WebSocket webSocket;
    private volatile boolean connected;

    /**
     * Sends one beat and reschedules itself, and stops as soon as connected is false.
     */
    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (connected && heartbeatSetting != null) {
                send(heartbeatSetting.getHeartbeatMessage());
                handler.postDelayed(this, heartbeatSetting.getHeartbeatInterval());
            }
        }
    };

    public WebSocketClient(URI uri, Listener listener, Map<String, String> extraHeaders,
                           HeartbeatSetting heartbeatSetting, Handler handler) {
        this.uri = uri;
        this.listener = listener;
        this.extraHeaders = extraHeaders;
        this.heartbeatSetting = heartbeatSetting;
        this.handler = handler;
    }

    public void connect() {
        // An existing socket, whether open or still connecting, makes this call a no-op.
        if (webSocket != null) {
            return;
        }
        Request.Builder request = new Request.Builder().url(uri.toString());
        if (extraHeaders != null) {
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        webSocket = HTTP.newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                connected = true;
                listener.onConnect();
                // The first beat waits one full interval; without a handler or a setting, no
                // heartbeat is sent.
                if (handler != null && heartbeatSetting != null) {
                    handler.postDelayed(heartbeat, heartbeatSetting.getHeartbeatInterval());
                }
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                listener.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket socket, ByteString bytes) {
                listener.onMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                // Answering the peer's close with 1000 completes the handshake, so onClosed
                // follows and state is cleared.
                socket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                closed(code, reason);
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                listener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
                // A failure is reported twice: onError with the cause, then onDisconnect with code
                // -1. A null message becomes the text "null".
                closed(-1, String.valueOf(t.getMessage()));
            }
        });
    }

    private void closed(int code, String reason) {
        boolean was = connected;
        connected = false;
        webSocket = null;
        if (handler != null) {
            handler.removeCallbacks(heartbeat);
        }
        // A socket that closes without ever opening is silent, except for failures, which always
        // reach the listener.
        if (was || code == -1) {
            listener.onDisconnect(code, reason);
        }
    }

    public void disconnect() {
        WebSocket socket = webSocket;
        if (socket != null) {
            // This only starts the close handshake; connected stays true until onClosed or
            // onFailure runs closed().
            socket.close(1000, "normal closure");
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void send(String message) {
        WebSocket socket = webSocket;
        // Messages are dropped without notice when there is no socket or the message is null.
        if (socket != null && message != null) {
            socket.send(message);
        }
    }
}
