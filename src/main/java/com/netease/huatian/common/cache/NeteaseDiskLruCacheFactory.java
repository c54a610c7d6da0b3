package com.netease.huatian.common.cache;

import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;

/**
 * The app's shared disk cache of answers and beans (10 MB in "netease_cache"): texts as they are,
 * beans as JSON.
 */
public final class NeteaseDiskLruCacheFactory {

    private static NeteaseDiskLruCache sCache;

    private NeteaseDiskLruCacheFactory() {
    }

    public static synchronized NeteaseDiskLruCache getCache() {
        if (sCache == null) {
            sCache = new NeteaseDiskLruCache(AppUtil.getApplication(), new NeteaseCacheParams());
        }
        return sCache;
    }

    public static String getCachedString(String key) {
        return getCache().getString(key);
    }

    public static boolean putCachedString(String key, String value) {
        return getCache().putString(key, value);
    }

    /** The bean stored under {@code key}; null when none is stored or it does not read. */
    public static <T> T get(String key, Class<T> type) {
        String json = getCachedString(key);
        return json == null ? null : GsonUtil.fromJson(json, type);
    }

    public static boolean put(String key, Object bean) {
        return bean != null && putCachedString(key, GsonUtil.toJson(bean));
    }
}
