package com.netease.triton.exporter;

import com.netease.triton.modules.detection.indicator.apm.RequestSnapshot;

import java.util.List;

/**
 * Given by the app: its most recent HTTP requests, oldest first, for judging the network.
 */
public interface RequestSnapshotCaptor {
    List<RequestSnapshot> captureSnapshots();
}
