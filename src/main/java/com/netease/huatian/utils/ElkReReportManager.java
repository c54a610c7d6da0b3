/*
 * Keeps failed report payloads in a bounded queue of 200 strings and replays them on one
 * background thread. enqueue adds without waiting. startReporting launches a consumer that takes
 * each item and posts it as JSON to the report URL. A post error stops the consumer and puts that
 * payload back in the queue, so the next startReporting retries it. stopReporting only clears a
 * flag; the consumer notices it after its next take returns and puts that item back before
 * exiting.
 */
package com.netease.huatian.utils;

import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.constants.ApiUrls;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Re report data when the data failed send to elk server.
 */
public class ElkReReportManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ElkReReportManager instance;
    private BlockingQueue<String> pendingQueue;
    /**
     * running is the requested state set by startReporting and stopReporting. consumerRunning is
     * true while the consumer loop is alive. The consumer's finally clears both.
     */
    private boolean running;
    private boolean consumerRunning;

    private ElkReReportManager() {
        pendingQueue = new ArrayBlockingQueue<String>(200);
        running = false;
        consumerRunning = false;
    }

    private void reportToServer(final String message) {
        if (TextUtils.isEmpty(message)) return;
        HttpUtils.postJson(ApiUrls.elkReportUrl, message,
                new HttpUtils.Listener<String>() {
                    @Override
                    public void onResult(String elkResult) {

                    }
                },
                new HttpUtils.ErrorListener() {
                    @Override
                    public void onError(Exception error) {
                        // The error path stops the loop and requeues the payload; a successful
                        // post needs no action.
                        ElkReReportManager.this.stopReporting();
                        enqueue(message);
                    }
                });
    }

    public static ElkReReportManager getInstance() {
        if (instance == null) {
            synchronized (ElkReReportManager.class) {
                if (instance == null) {
                    instance = new ElkReReportManager();
                }
            }
        }
        return instance;
    }

    public boolean enqueue(String data) {
        if (TextUtils.isEmpty(data)) return false;
        // offer returns false instead of waiting when the queue already holds 200 items.
        return pendingQueue.offer(data);
    }

    public synchronized boolean startReporting() {
        // Refuses to start a second consumer while one is requested or still alive.
        if (running || consumerRunning) return false;
        running = true;
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String data;
                    consumerRunning = true;
                    while (true) {
                        // take blocks while the queue is empty, so the thread waits until an item
                        // arrives, even after a stop.
                        data = pendingQueue.take();
                        if (running) {
                            reportToServer(data);
                        } else {
                            break;
                        }
                    }
                    // put back the item taken after stopping
                    pendingQueue.offer(data);
                } catch (InterruptedException e) {
                    L.error(e);
                } finally {
                    running = false;
                    consumerRunning = false;
                }
            }
        });
        return true;
    }

    public synchronized boolean stopReporting() {
        // Returns false until the consumer thread has set consumerRunning, so a call made right
        // after startReporting may not stop it.
        if (!running || !consumerRunning) return false;
        running = false;
        return true;
    }
}
