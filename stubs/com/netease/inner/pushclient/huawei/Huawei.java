// Stand-in for the NetEase push SDK (com.netease.inner.pushclient.huawei): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.inner.pushclient.huawei;

public final class Huawei {
    private static final Huawei INSTANCE = new Huawei();
    private boolean hmsConnected;

    public static Huawei getInst() {
        return INSTANCE;
    }

    public void hmsSuccess() {
        hmsConnected = true;
    }

    public void hmsFail() {
        hmsConnected = false;
    }

    public boolean isHmsConnected() {
        return hmsConnected;
    }
}
