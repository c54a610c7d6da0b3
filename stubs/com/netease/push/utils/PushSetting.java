// Stand-in for the NetEase push SDK (com.netease.push.utils): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.push.utils;

import android.content.Context;

public final class PushSetting {
    private PushSetting() {
    }

    /** The push channel to use ("niepush", "huawei", ...), kept in the SDK's preferences. */
    public static void setServiceType(Context context, String type) {
        context.getSharedPreferences("ngpush_setting", Context.MODE_PRIVATE).edit().putString("service_type", type).apply();
    }

    public static String getServiceType(Context context) {
        return context.getSharedPreferences("ngpush_setting", Context.MODE_PRIVATE).getString("service_type", "niepush");
    }
}
