// Stand-in for the NetEase push SDK (com.netease.push.utils): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.push.utils;

public interface NotifyMessage {
    String getTitle();

    String getMsg();

    String getExt();
}
