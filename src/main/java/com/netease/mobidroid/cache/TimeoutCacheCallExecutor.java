package com.netease.mobidroid.cache;

import com.netease.mobidroid.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs each device query once per process and keeps its answer under a short key, so the platform
 * is not asked again for values that don't change while the app runs.
 */
public class TimeoutCacheCallExecutor {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The cached answer for key, or the call's answer (cached when not null); a failing call
     * answers null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T execute(String key, Callable<T> call) {
        Object cached = CACHE.get(key);
        if (cached != null) {
            return (T) cached;
        }
        try {
            T value = call.call();
            if (value != null) {
                CACHE.put(key, value);
            }
            return value;
        } catch (Exception e) {
            LogUtil.warnWithThrowable("DA.TimeoutCache", key, e);
            return null;
        }
    }

    /**
     * Like execute, but waits at most timeout for the call; on time out it answers null and caches
     * nothing.
     */
    @SuppressWarnings("unchecked")
    public static <T> T executeWithTimeout(String key, Callable<T> call, long timeout, TimeUnit unit) {
        Object cached = CACHE.get(key);
        if (cached != null) {
            return (T) cached;
        }
        Future<T> future = EXECUTOR.submit(call);
        try {
            T value = future.get(timeout, unit);
            if (value != null) {
                CACHE.put(key, value);
            }
            return value;
        } catch (Exception e) {
            future.cancel(true);
            LogUtil.warnWithThrowable("DA.TimeoutCache", key, e);
            return null;
        }
    }
}
