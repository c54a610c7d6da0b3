package com.netease.android.extension.timeout;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.util.ELog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs a function on a worker thread and waits for it at most the timeout.
 */
public class TimeoutTask<T> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final NFunc0R<T> func;
    private final int timeoutMillis;

    public TimeoutTask(NFunc0R<T> func, int timeoutMillis) {
        this.func = func;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * The function's result, or null when it failed or took longer than the timeout.
     */
    public T execute() {
        Future<T> future = EXECUTOR.submit(() -> func.call());
        try {
            return timeoutMillis > 0 ? future.get(timeoutMillis, TimeUnit.MILLISECONDS) : future.get();
        } catch (Exception e) {
            future.cancel(true);
            ELog.warn("[TimeoutTask]execute, no result: " + e);
            return null;
        }
    }
}
