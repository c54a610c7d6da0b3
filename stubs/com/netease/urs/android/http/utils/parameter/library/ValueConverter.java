// Stand-in for the NetEase URS login SDK (com.netease.urs.android.http.utils.parameter.library): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.urs.android.http.utils.parameter.library;

public interface ValueConverter {
    String convert(Object value);
}
