// Stand-in for the NetEase URS login SDK (com.netease.loginapi.http): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.http;

public interface AsyncHttpComms {
    interface AsyncCommsCallback {
        void onSuccess(Object result, Object tag);

        void onError(Exception error, Object tag);
    }
}
