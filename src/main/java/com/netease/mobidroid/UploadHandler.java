/*
 * Runs on the looper it is given and performs each send as a blocking POST, then reports the
 * result to the session handler by message. Stored events report both success and failure, while
 * activation and client info report only success. Debug and editor sends report nothing.
 */
package com.netease.mobidroid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.mobidroid.utils.LogUtil;
import com.netease.mobidroid.utils.Pair;
import com.netease.mobidroid.visualization.VTrack;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends what the session thread prepared, on its own thread, and reports the outcome back:
 * 0 stored events (answer 6 sent, 7 failed), 1 client info (9 activated), 2 an event to the
 * remote debug server, 3 the activation (37 app activated), 4 an event to the visual A/B editor.
 */
class UploadHandler extends Handler {
    private final Handler session;
    private final DAClient client;

    UploadHandler(Handler session, Looper looper, DAClient client) {
        super(looper);
        this.session = session;
        // A null client falls back to a new DAClient, so post never calls through null.
        this.client = client == null ? new DAClient() : client;
    }

    /**
     * Success means a non-null response with status 200. An empty body returns false without any
     * request, so an empty batch counts as a failed upload.
     */
    private boolean post(String url, String body) {
        if (body == null || body.length() == 0) {
            return false;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/plain; charset=utf-8");
        android.util.Pair<Integer, String> ret = client.request(url, headers, body.getBytes(StandardCharsets.UTF_8));
        boolean ok = ret != null && ret.first == 200;
        LogUtil.debug("DA.UploadHandler", "post " + url + " -> " + (ret == null ? "failed" : ret.first));
        return ok;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // The Pair holds the body first and the URL second, the reverse of post's
                // parameter order.
                Pair data = (Pair) msg.obj;
                boolean ok = post((String) data.second, (String) data.first);
                session.sendMessage(session.obtainMessage(ok ? 6 : 7));
                break;
            }
            case 1: {
                if (post(Constants.RECEIVER_URL, (String) msg.obj)) {
                    session.sendMessage(session.obtainMessage(9));
                }
                break;
            }
            case 2: {
                String token = DAConfig.getInstance().getRemoteDebugToken();
                // A missing token is sent as an empty token parameter; the request is still made.
                post(Constants.DEBUG_URL + "?token=" + (token == null ? "" : token), (String) msg.obj);
                break;
            }
            case 3: {
                Pair data = (Pair) msg.obj;
                if (post((String) data.second, (String) data.first)) {
                    session.sendMessage(session.obtainMessage(37));
                }
                break;
            }
            case 4: {
                DATracker tracker = DATracker.getTrackerIfEnabled();
                VTrack vTrack = tracker == null ? null : tracker.getVTrack();
                if (vTrack != null && vTrack.isConnected()) {
                    vTrack.sendMessage((String) msg.obj);
                }
                break;
            }
            default:
                break;
        }
    }
}
