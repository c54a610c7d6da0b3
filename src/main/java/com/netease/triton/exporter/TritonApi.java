/*
 * Exposes a worker-thread call that returns the network detection status for a scene value.
 */
package com.netease.triton.exporter;

import androidx.annotation.WorkerThread;

import com.netease.triton.modules.detection.NetworkDetectionStatus;

public interface TritonApi {
    @WorkerThread
    NetworkDetectionStatus getDetectionStatus(int scene);
}
