// Stands in for AndroidVideoCache (com.danikula:videocache), which the app carries repackaged under
// com.netease.huatian.cache and which is not served: told how much of a url is cached so far.
package com.netease.huatian.cache;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
