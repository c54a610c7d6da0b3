// Stand-in for the CC native voice engine (com.netease.cc.voice), a JNI library not on this machine:
// commands are answered "engine not available" (retVal -1), statistics read as zero, and starting
// queues one engine-state event with result -1 for GetJsonData.
package com.netease.cc.voice;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayDeque;

public class CCVoiceEngine {
    public static final int NOT_AVAILABLE = -1;
    private static final ArrayDeque<String> EVENTS = new ArrayDeque<>();
    private static boolean started;

    public static synchronized int StartCCMini(Context context, boolean debug) {
        started = true;
        EVENTS.add("{\"type\":\"engine-state\",\"result\":" + NOT_AVAILABLE + ",\"reason\":\"native voice engine not available\"}");
        return NOT_AVAILABLE;
    }

    public static synchronized JNIRetObject ControlMini(String command, int id) {
        String type = "";
        try {
            type = new JSONObject(command).optString("type");
        } catch (Exception ignored) {
        }
        if ("get-quality".equals(type)) {
            return new JNIRetObject(0, "{\"jitter\":0,\"break\":0,\"send_tcp_packets\":0,\"send_udp_packets\":0,"
                    + "\"recv_tcp_packets\":0,\"recv_udp_packets\":0,\"tcp_flow\":0,\"udp_flow\":0}", null);
        }
        return new JNIRetObject(NOT_AVAILABLE, "{\"type\":\"" + type + "\",\"result\":" + NOT_AVAILABLE + "}", null);
    }

    /** The next queued engine event, or an empty result when none is left. */
    public static synchronized JNIRetObject GetJsonData() {
        String next = EVENTS.poll();
        return new JNIRetObject(0, next == null ? "" : next, null);
    }

    public static synchronized void CloseCCMini() {
        started = false;
        EVENTS.clear();
    }
}
