/*
 * Turns the app's recent requests, taken from the captor in the running config, into an
 * APMRequestIndicatorResult; the consumer argument is not read.
 */
package com.netease.triton.modules.detection.indicator.apm;

import com.netease.triton.TritonConfig;
import com.netease.triton.exporter.RequestSnapshotCaptor;
import com.netease.triton.framework.consumable.Consumer;
import com.netease.triton.framework.indicator.AbstractIndicator;
import com.netease.triton.util.TritonUtil;

import java.util.List;

/**
 * Reads the app's recent requests from the configured captor.
 */
public class APMRequestIndicator<ConsumerType extends Consumer> extends AbstractIndicator<ConsumerType, APMRequestIndicatorResult> {

    @Override
    public APMRequestIndicatorResult execute(ConsumerType consumer) {
        // Any null along the way gives a null result rather than an empty one: no config, no
        // captor, or a captor returning null. An empty list still gives a result with zero
        // samples.
        TritonConfig config = TritonUtil.getConfig();
        RequestSnapshotCaptor captor = config == null ? null : config.getRequestSnapshotCaptor();
        List<RequestSnapshot> snapshots = captor == null ? null : captor.captureSnapshots();
        return snapshots == null ? null : new APMRequestIndicatorResult(snapshots);
    }
}
