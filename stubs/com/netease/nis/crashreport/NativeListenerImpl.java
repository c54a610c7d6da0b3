// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.crashreport): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.crashreport;

/** A native crash file is logged and left in the crash store, which the handler reports on its next start. */
public class NativeListenerImpl implements NativeListener {
    private final Object handler;

    public NativeListenerImpl(Object handler) {
        this.handler = handler;
    }

    @Override
    public void onNativeCrash(String crashFile) {
        com.netease.nis.basesdk.Logger.e("native crash stored: " + crashFile);
    }
}
