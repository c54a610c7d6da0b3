// Stands in for AndroidVideoCache (com.danikula:videocache), repackaged by the app under
// com.netease.huatian.cache: names the cache file of a url.
package com.netease.huatian.cache.file;

public interface FileNameGenerator {

    String generate(String url);
}
