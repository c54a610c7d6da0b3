/*
 * Declares only the preload callback, which receives the cache file, its url and percent
 * available.
 */
package com.netease.huatian.module.video.cache;

import java.io.File;

public interface ICacheManager {

    /**
     * 预加载回调接口
     */
    interface ICacheAvailableListener {
        void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
    }

}
