// Stand-in for the OPPO/Heytap push SDK (com.heytap.msp.push): the OPPO push service is not on this machine.
package com.heytap.msp.push;

public final class HeytapPushManager {
    private static boolean paused;

    private HeytapPushManager() {
    }

    public static void pausePush() { paused = true; }

    public static void resumePush() { paused = false; }

    /** Asks for the push status; the answer would come to the push callback, which never runs here. */
    public static void getPushStatus() { }

    public static void getNotificationStatus() { }
}
