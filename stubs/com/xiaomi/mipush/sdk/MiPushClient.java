// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the Xiaomi push service is not on this machine.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    /** Clears the notifications shown; Xiaomi's push shows none here, the app's own are cleared. */
    public static void clearNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }
}
