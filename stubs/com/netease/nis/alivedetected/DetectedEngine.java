// Stand-in for the NetEase Yidun liveness SDK (com.netease.nis.alivedetected): the native
// detection engine's stop flag; no engine runs here.
package com.netease.nis.alivedetected;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DetectedEngine {
    public static final AtomicBoolean stopFlag = new AtomicBoolean(false);

    private DetectedEngine() {
    }
}
