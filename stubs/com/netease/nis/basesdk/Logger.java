// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.basesdk): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.basesdk;

import android.util.Log;

public final class Logger {
    private static String tag = "NIS";
    private static boolean enabled;

    private Logger() {
    }

    public static void setTag(String t) { tag = t; }
    public static void enableLog(boolean on) { enabled = on; }
    public static void d(String msg) { if (enabled) Log.d(tag, String.valueOf(msg)); }
    public static void e(String msg) { Log.e(tag, String.valueOf(msg)); }
    public static void e(String t, String msg) { Log.e(t, String.valueOf(msg)); }
}
