/*
 * Sends sensitive-event reports to one shared instance, which writes each cateTag and source to
 * the Android error log. A handler bound to the main looper maps message code 1 to the upload step
 * and code 2 to the store step. Both steps only write a log line, and the store step returns early
 * while logCounts is empty.
 */
package com.netease.cloudmusic.core.sensitive;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class SensitiveLogManager {
    private static final String TAG = "SensitiveLogManager";

    private static SensitiveLogManager instance = new SensitiveLogManager();
    private final ConcurrentHashMap<String, Integer> logCounts = new ConcurrentHashMap<>();

    private SensitiveLogManager() {
        new HashMap<>();
        new SensitiveLogHandler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that concurrent callers get a single instance. The field is already set when
     * the class loads, so the null check is only a fallback.
     */
    public static synchronized SensitiveLogManager getInstance() {
        if (instance == null) {
            instance = new SensitiveLogManager();
        }
        return instance;
    }


    private void storeLog2() {
        if (logCounts.isEmpty()) {
          return;
        }
        Log.e(TAG, "void storeLog()");
    }

    private void uploadLog2() {
        Log.e(TAG, "uploadLog()");
    }

    public void log(String cateTag, String source) {
        Log.e(TAG, "void log cateTag: " + cateTag + "source: " + source);
    }

    private static class SensitiveLogHandler extends Handler {
        private SensitiveLogHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            try {
                // Other message codes are ignored. Exceptions are caught and printed so that they
                // do not escape to the main looper.
                if (msg.what == 1) {
                    SensitiveLogManager.getInstance().uploadLog2();
                } else if (msg.what == 2) {
                    SensitiveLogManager.getInstance().storeLog2();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
