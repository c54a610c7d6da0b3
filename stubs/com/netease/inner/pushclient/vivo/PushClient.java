// Stand-in for the NetEase push SDK (com.netease.inner.pushclient.vivo): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.inner.pushclient.vivo;

import android.content.Context;

public final class PushClient {
    private PushClient() {
    }

    /** Whether this device has the VIVO push service: not here. */
    public static boolean checkSupportVIVOPush(Context context) {
        return false;
    }
}
