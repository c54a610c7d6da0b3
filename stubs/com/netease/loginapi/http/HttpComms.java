// Stand-in for the NetEase URS login SDK (com.netease.loginapi.http): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.http;

import com.netease.urs.android.http.HttpConfig;

public interface HttpComms {
    void setHttpConfig(HttpConfig config);
}
