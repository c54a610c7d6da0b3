/*
 * Writes messages at info, warning and error level to the Android log under a settable tag,
 * returning the result of the Log call. The debug flag is only stored, for callers to read.
 */
package com.netease.android.extension.log;

import android.util.Log;

import com.netease.android.extension.util.ELog;

/**
 * 日志输出模块
 */
public class NLogger {
    private String tag = "NLogger";

    private boolean debugEnabled;

    public NLogger() {
        debugEnabled = false;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Turning the flag off leaves ELog's debug setting unchanged.
     */
    public void setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;

        // 打开时同时开启 ELog 的调试日志
        if (enabled) {
            ELog.setDebugEnabled(true);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int logInfo(String msg) {
        return Log.i(tag, msg);
    }

    public int logWarning(String msg) {
        return Log.w(tag, msg);
    }

    public int logError(String msg) {
        return Log.e(tag, msg);
    }

    public int logErrorWithCause(String msg, Throwable cause) {
        return Log.e(tag, msg, cause);
    }
}
