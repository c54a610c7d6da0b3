// Stand-in for the NetEase URS login SDK (com.netease.loginapi): told when a request starts and ends.
package com.netease.loginapi.expose;

public interface Progress {
    void onProgress();

    void onDone(boolean success);
}
