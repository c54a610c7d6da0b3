/*
 * Keeps decoded AnimationDrawable objects in a process-wide map keyed by string, so a repeat
 * request skips the disk and network work. One lazily created instance is shared. get and put
 * reject an empty key with a log line instead of touching the map.
 */
package com.netease.huatian.module.animationDrawable;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 将文件缓存在内存中,保证加载效率.
 */

class AnimationDrawableCacheModule {

    /**
     * ConcurrentHashMap lets get and put be called from both the IO and main schedulers without
     * extra locking. It rejects null values, and nothing shown ever removes an entry.
     */
    private ConcurrentHashMap<String, AnimationDrawable> cache;
    private static final String TAG = "AnimationDrawableCacheModule";

    private static volatile AnimationDrawableCacheModule instance = null;


    private AnimationDrawableCacheModule() {
        this.cache = new ConcurrentHashMap<>();
    }

    static AnimationDrawableCacheModule getInstance() {
        if (instance == null) {
            synchronized (AnimationDrawableCacheModule.class) {
                if (instance == null) {
                    instance = new AnimationDrawableCacheModule();
                }
            }
        }
        return instance;
    }

    AnimationDrawable get(String key) {
        if (TextUtils.isEmpty(key)) {
            L.error(TAG, "key is empty!");
            return null;
        }
        return this.cache.get(key);
    }

    void put(String key, AnimationDrawable drawable) {
        if (TextUtils.isEmpty(key)) {
            L.error(TAG, "key is empty!");
            return;
        }
        this.cache.put(key, drawable);
    }


}
