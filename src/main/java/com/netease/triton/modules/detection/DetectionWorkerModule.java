/*
 * Runs the detection strategy from the launch config on one background thread, both on demand
 * through startDetection and on each tick of the config's timing schedule. doLaunch stores the
 * config and starts the schedule before passing the chain on, and doShutdown stops the schedule.
 * Each run resets the strategy and then executes it with a new consumer around a new consumable,
 * so runs share only the strategy object.
 */
package com.netease.triton.modules.detection;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.android.extension.timingschedule.TimingSchedule;
import com.netease.triton.TritonConfig;
import com.netease.triton.framework.strategy.detection.DetectionStrategy;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumable;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumer;
import com.netease.triton.util.TritonShared;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the configured detection strategy on its own thread, one detection at a time, when asked
 * and on each tick of the config's timing schedule.
 */
public class DetectionWorkerModule extends AbstractSDKModule<TritonConfig> implements IDetectionWorkerModule {
    /**
     * A single thread runs queued detections one after another, never in parallel, so reset and
     * execute of the shared strategy never overlap between runs.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private TritonConfig config;
    private TimingSchedule schedule;

    private final Runnable detection = new Runnable() {
        @Override
        public void run() {
            // Before doLaunch has stored a config, or when the config has no strategy, the run
            // does nothing.
            DetectionStrategy strategy = config == null ? null : config.getDetectionStrategy();
            if (strategy == null) {
                return;
            }
            // Reset always comes before execute, and each run gets its own consumer, so a consumer
            // consumed by an earlier run is never reused.
            strategy.reset();
            strategy.execute(new DetectionConsumer(new DetectionConsumable()));
        }
    };

    @Override
    protected ProxyServiceUniqueId createServiceUniqueId() {
        return TritonShared.Service.DETECTION_WORKER;
    }

    @Override
    public void startDetection() {
        executor.execute(detection);
    }

    @Override
    protected void doLaunch(SDKLaunchMode launchMode, Chain<TritonConfig> chain) throws Exception {
        config = chain.getConfig();
        // The schedule may be absent; then detections run only when startDetection is called
        // directly.
        schedule = config.getTimingSchedule();
        if (schedule != null) {
            schedule.start(new Runnable() {
                @Override
                public void run() {
                    startDetection();
                }
            });
        }
        chain.proceed(launchMode, config);
    }

    @Override
    protected void doShutdown(SDKLaunchMode launchMode) throws Exception {
        // Clearing the field makes a second shutdown do nothing.
        if (schedule != null) {
            schedule.stop();
            schedule = null;
        }
    }
}
