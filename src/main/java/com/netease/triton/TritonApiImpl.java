/*
 * Answers network-detection queries using service proxies obtained from the service-keeper
 * controller. getDetectionStatus returns the cached status unless its state is unknown, and then
 * runs a blocking detection. The blocking path wraps the asynchronous one, waits on a lock and
 * finally re-reads the cache, while the asynchronous path races a status subscription against a
 * timer. Each entry point reports UNAVAILABLE early when the SDK isn't running.
 */
package com.netease.triton;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.netease.android.extension.log.NLogger;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;
import com.netease.triton.exporter.OnDetectionCallBack;
import com.netease.triton.exporter.TritonApi;
import com.netease.triton.modules.detection.IDetectionWorkerModule;
import com.netease.triton.modules.detection.NetworkDetectionStatus;
import com.netease.triton.modules.networkstatus.INetworkStatusModule;
import com.netease.triton.util.TritonShared;
import com.netease.triton.util.TritonUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TritonApi的实现类
 */

class TritonApiImpl implements TritonApi {

    @Override
    public NetworkDetectionStatus getDetectionStatus(int timeoutMillis) {
        final NetworkDetectionStatus status = getNetworkStatusCache();
        // A cache in a known state returns at once without any detection, while an unknown state
        // blocks for up to timeoutMillis.
        if (status.getState().isUnknown()) {
            return detectNetworkStatusSync(timeoutMillis);
        } else {
            return status;
        }
    }

    /**
     * @param callback      结果回调
     * @param timeoutMillis 延迟超时时间，单位毫秒
     * @throws IllegalArgumentException 如果 {@code timeoutMillis < 0}
     */
    @AnyThread
    public void detectNetworkStatusAsync(@Nullable final OnDetectionCallBack callback, int timeoutMillis) {
        // Checked before anything else, because Timer.schedule would otherwise reject a negative
        // delay only after the subscriber was registered.
        if (timeoutMillis < 0) {
            throw new IllegalArgumentException("TimeoutMillis can not be negative!");
        }

        if (!TritonUtil.isRunning()) {
            TritonShared.logger.logWarning("[TritonApiImpl]detectNetworkStatusAsync, Triton is not running");
            if (callback != null) {
                callback.onDetection(NetworkDetectionStatus.UNAVAILABLE);
            }
            return;
        }

        // Set by whichever comes first, the status emission or the timeout, and getAndSet turns
        // the other into a no-op, so the callback runs at most once.
        final AtomicBoolean answered = new AtomicBoolean(false);
        final IServiceKeeperController keeper = TritonUtil.getServiceKeeperController();
        IDetectionWorkerModule module = keeper.obtainProxyOrNull(TritonShared.Service.DETECTION_WORKER);
        // Without the worker proxy no detection can start, so the callback gets UNAVAILABLE at
        // once.
        if (module == null) {
            if (callback != null) {
                callback.onDetection(NetworkDetectionStatus.UNAVAILABLE);
            }
            return;
        }

        if (callback != null) {
            // The Timer runs its own thread, and both outcomes cancel it so that thread ends.
            final Timer timer = new Timer();
            final ServiceSubscriber<NetworkDetectionStatus> subscriber = new ServiceSubscriber<NetworkDetectionStatus>() {
                @Override
                public void onEmit(NetworkDetectionStatus status) {
                    if (!answered.getAndSet(true)) {
                        timer.cancel();
                        keeper.unsubscribeOrFalse(TritonShared.Service.DETECTION_STATUS, this);
                        callback.onDetection(status);
                    }
                }
            };
            // Subscribing before startDetection ensures that an early emission is not missed.
            keeper.subscribeOrFalse(TritonShared.Service.DETECTION_STATUS, subscriber);
            // With timeoutMillis 0 the task runs almost at once, so the callback may get the
            // cached status instead of a fresh result.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if (!answered.getAndSet(true)) {
                        keeper.unsubscribeOrFalse(TritonShared.Service.DETECTION_STATUS, subscriber);
                        // On timeout the callback gets whatever the cache holds at that moment.
                        callback.onDetection(getNetworkStatusCache());
                    }
                }
            }, timeoutMillis);
        }

        // Detection starts even when there is no callback, with nothing here waiting for its
        // result.
        module.startDetection();
    }

    /**
     * @throws IllegalArgumentException 如果  {@code timeoutMillis < 0}
     */
    @NonNull
    @WorkerThread
    public NetworkDetectionStatus detectNetworkStatusSync(int timeoutMillis) {
        if (timeoutMillis < 0) {
            throw new IllegalArgumentException("TimeoutMillis can not be negative!");
        }

        if (!TritonUtil.isRunning()) {
            TritonShared.logger.logWarning("[TritonApiImpl]detectNetworkStatusSync, Triton is not running");
            return NetworkDetectionStatus.UNAVAILABLE;
        }

        final Object lock = new Object();
        // done records that the callback has already run, so a callback that fires before this
        // thread reaches wait, such as the immediate UNAVAILABLE from the async path, doesn't
        // leave it waiting.
        final AtomicBoolean done = new AtomicBoolean(false);
        detectNetworkStatusAsync(new OnDetectionCallBack() {
            @Override
            public void onDetection(@NonNull NetworkDetectionStatus status) {
                try {
                    synchronized (lock) {
                        done.set(true);
                        lock.notify();
                        NLogger logger = TritonShared.logger;
                        if (logger.isDebugEnabled()) {
                            logger.logInfo("[Triton]detectNetworkStatus, notify success");
                        }
                    }
                } catch (Throwable t) {
                    TritonShared.logger.logErrorWithCause("[Triton]detectNetworkStatus, notify error: ", t);
                }
            }
        }, timeoutMillis);

        try {
            synchronized (lock) {
                if (!done.get()) {
                    // Object.wait(0) waits without a limit, but with timeoutMillis 0 the async
                    // timer answers almost at once, and that answer notifies this wait.
                    lock.wait(timeoutMillis);
                }
            }
            NLogger logger = TritonShared.logger;
            if (logger.isDebugEnabled()) {
                logger.logInfo("[Triton]detectNetworkStatus, after wait");
            }
        } catch (InterruptedException e) {
            // The interrupt is logged, and the interrupt flag is restored. Execution falls
            // through to the cached status.
            TritonShared.logger.logErrorWithCause("[Triton]detectNetworkStatus, wait error: ", e);
            Thread.currentThread().interrupt();
        }

        // The status handed to the callback is not used here; the cache is read again after the
        // wait, so a timed-out wait and a completed detection both return through this line.
        return getNetworkStatusCache();
    }

    @AnyThread
    @NonNull
    public NetworkDetectionStatus getNetworkStatusCache() {
        if (!TritonUtil.isRunning()) {
            TritonShared.logger.logWarning("[TritonApiImpl]getNetworkStatusCache, Triton is not running");
            return NetworkDetectionStatus.UNAVAILABLE;
        }

        INetworkStatusModule module = TritonUtil.getServiceKeeperController().obtainProxyOrNull(TritonShared.Service.NETWORK_STATUS);
        // A missing network-status proxy gives UNAVAILABLE instead of null, in keeping with the
        // NonNull contract.
        return module != null ? module.getNetworkStatus() : NetworkDetectionStatus.UNAVAILABLE;
    }
}
