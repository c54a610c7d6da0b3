// Stand-in for the NetEase URS login SDK (com.netease.loginapi.impl.task): the request plumbing its URSHttp
// builders (src/main/java) name; no code in src/main/java sends through it.
package com.netease.loginapi.impl.task;

import com.netease.loginapi.http.Pretask;

/** Lets a request through once the SDK is set up; there is nothing to set up here. */
public class SdkInitTask implements Pretask {
    @Override
    public boolean run() {
        return true;
    }
}
