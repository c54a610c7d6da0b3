// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected;

import java.util.TimerTask;

/** Fires when a detection session runs past its time: the detector hears a time-out error. */
public class TimeoutTask2 extends TimerTask {
    public static final int ERROR_TIMEOUT = -1003;

    private final EventCallback detector;

    public TimeoutTask2(EventCallback detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        detector.onError(ERROR_TIMEOUT, "detection timed out");
    }
}
