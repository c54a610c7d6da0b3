// Stand-in for the NetEase push SDK (com.netease.inner.pushclient.oppo): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.inner.pushclient.oppo;

import android.content.Context;

public final class PushClient {
    private PushClient() {
    }

    /** Whether this device has the OPPO push service: not here. */
    public static boolean checkSupportOPPOPush(Context context) {
        return false;
    }
}
