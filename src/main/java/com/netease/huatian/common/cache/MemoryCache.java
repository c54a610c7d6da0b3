package com.netease.huatian.common.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of bitmaps and other objects, bounded in bytes (a bitmap counts its bytes, any
 * other object 1 KB); the least recently used entries go first. {@link #init} sets up the app's
 * shared one.
 */
public class MemoryCache {

    static final int OTHER_SIZE = 1024;

    private static volatile MemoryCache sShared;

    private final LruCache<String, Object> cache;

    private MemoryCache(int maxBytes) {
        cache = new LruCache<String, Object>(Math.max(1, maxBytes)) {
            @Override
            protected int sizeOf(String key, Object value) {
                return value instanceof Bitmap ? Math.max(1, CacheUtils.getBitmapSize((Bitmap) value)) : OTHER_SIZE;
            }
        };
    }

    public static MemoryCache create(Context context, int maxBytes) {
        return new MemoryCache(maxBytes);
    }

    /** Sets up the shared cache with {@code maxBytes} (once; later calls keep the first one). */
    public static synchronized void init(Context context, int maxBytes) {
        if (sShared == null) {
            sShared = create(context, maxBytes);
        }
    }

    /** The shared cache; null before {@link #init}. */
    public static MemoryCache getShared() {
        return sShared;
    }

    public Object get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Object value) {
        if (key != null && value != null) {
            cache.put(key, value);
        }
    }

    public Object remove(String key) {
        return key == null ? null : cache.remove(key);
    }

    public void trimToSize(int maxBytes) {
        cache.trimToSize(maxBytes);
    }

    public void evictAll() {
        cache.evictAll();
    }

    /** Bytes held. */
    public int size() {
        return cache.size();
    }
}
