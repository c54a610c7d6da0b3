// Stand-in for the NetEase push SDK (com.netease.inner.pushclient): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.inner.pushclient;

import android.content.Context;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the id a vendor channel ("hms", "mi", ...) gave this device. */
    public void setRegistrationID(Context context, String channel, String regId) {
        context.getSharedPreferences("ngpush_setting", Context.MODE_PRIVATE).edit().putString("regid_" + channel, regId).apply();
    }
}
