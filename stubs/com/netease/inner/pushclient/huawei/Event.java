// Stand-in for the NetEase push SDK (com.netease.inner.pushclient.huawei): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.inner.pushclient.huawei;

public enum Event {
    NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
}
