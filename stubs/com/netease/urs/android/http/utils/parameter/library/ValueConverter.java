// Stand-in for the NetEase URS login SDK (com.netease.urs.android.http.utils.parameter.library): the request plumbing its first-commit URSHttp
// builders name; no first-commit code sends through it.
package com.netease.urs.android.http.utils.parameter.library;

public interface ValueConverter {
    String convert(Object value);
}
