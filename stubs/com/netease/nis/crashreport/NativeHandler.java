// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.crashreport): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.crashreport;

/** The native crash catcher; no native library here, so it keeps the listener and catches nothing. */
public class NativeHandler {
    private static final NativeHandler INSTANCE = new NativeHandler();
    private NativeListener listener;

    public static NativeHandler getInstance() {
        return INSTANCE;
    }

    public void initialize(String productId, String productSecret, NativeListener listener) {
        this.listener = listener;
    }

    public void testCrash() {
        throw new IllegalStateException("native crash test: no native crash handler on this machine");
    }
}
