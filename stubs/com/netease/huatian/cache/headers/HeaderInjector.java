// Stands in for AndroidVideoCache (com.danikula:videocache), repackaged by the app under
// com.netease.huatian.cache: the extra request headers the proxy sends for a url.
package com.netease.huatian.cache.headers;

import java.util.Map;

public interface HeaderInjector {

    Map<String, String> addHeaders(String url);
}
