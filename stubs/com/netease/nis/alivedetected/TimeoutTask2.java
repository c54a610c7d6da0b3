// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected): the camera model and the verification
// service are not on this machine, so detection never starts: the preview reports it is not
// ready and service calls answer an error; nothing is sent off this machine.
package com.netease.nis.alivedetected;

import java.util.TimerTask;

/** Fires when a detection session runs past its time: the detector is marked timed out and told. */
public class TimeoutTask2 extends TimerTask {
    private final AliveDetector detector;

    public TimeoutTask2(AliveDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        AliveDetector.setTimedOut(detector, true);
        if (detector.detectedListener != null) detector.detectedListener.onOverTime();
    }
}
