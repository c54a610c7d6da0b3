// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected.utils): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected.utils;

import android.util.Log;

/** The SDK's Java crash hook: logs an uncaught exception, then hands it on. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static boolean initialized;

    public static final class Holder {
        public static final CrashHandler INSTANCE = new CrashHandler();

        private Holder() {
        }
    }

    public String businessId;
    public String deviceId;
    public long startTime;
    private Thread.UncaughtExceptionHandler previous;

    public void initialize(String crashDir) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("NIS-Crash", "uncaught in " + t.getName() + " (business " + businessId + ")", e);
        if (previous != null) previous.uncaughtException(t, e);
    }
}
