/*
 * Process-wide singleton that forwards match messages to the bridge as message 1043, or holds them
 * in a queue while disabled.
 */
package com.netease.huatian.phone;

import android.text.TextUtils;

import com.netease.sfmsg.SFBridgeManager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GlobalMatchMessageManager {
    private static GlobalMatchMessageManager instance = new GlobalMatchMessageManager();
    private Queue<String> pendingMessages = new ConcurrentLinkedQueue<>();
    private boolean enabled = true;

    private GlobalMatchMessageManager(){
    }

    public static GlobalMatchMessageManager getInstance() {
        return instance;
    }

    /**
     * Sends only the queue head; an empty or null head is dropped without sending, and later
     * entries stay queued.
     */
    public void sendNextPending() {
        String pending = pendingMessages.poll();
        if (!TextUtils.isEmpty(pending)) {
            SFBridgeManager.send(1043, pending);
        }
    }

    public void postMessage(String json) {
        if (!enabled) {
            // While disabled, every message is queued, including empty ones that are never sent.
            pendingMessages.offer(json);
        } else {

            if (!TextUtils.isEmpty(json)) {
                SFBridgeManager.send(1043, json);
            }
        }
    }

    public void setEnabled(boolean b) {
        // Only a real change has any effect; turning sending back on flushes one pending message,
        // not the whole queue.
        if (enabled != b) {
            enabled = b;
            if (enabled) {
                sendNextPending();
            }
        }
    }
}
