// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected.utils): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected.utils;

/** The SDK's native crash hook; there is no native library here, so it only keeps its settings. */
public class NativeCrashHandler {
    public static boolean initialized;

    public static final class Holder {
        public static final NativeCrashHandler INSTANCE = new NativeCrashHandler();

        private Holder() {
        }
    }

    public String businessId;
    public String deviceId;
    public long startTime;
    public String crashDir;

    public void initialize(String crashDir, String version) {
        this.crashDir = crashDir;
    }
}
