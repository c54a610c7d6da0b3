/*
 * Runs an ordered chain of tiny strategies against one detection consumer and stops at the first
 * that reports it consumed, or as soon as the consumer is stopped. The chain is built lazily from
 * TritonConfig on the first run and kept in children between runs. stop() empties it, so the next
 * run rebuilds it from the config of that moment. The order is connectivity, then traffic speed,
 * then APM when a snapshot captor is configured, then ping and socket probes over the white and
 * black host lists. Each strategy adds its own entry to the consumable's detection path, which is
 * logged at the end of the run.
 */
package com.netease.triton.modules.detection.strategy.alpha;

import com.netease.android.extension.log.NLogger;
import com.netease.triton.TritonConfig;
import com.netease.triton.framework.executable.Executable;
import com.netease.triton.framework.strategy.detection.AbstractDetectionStrategy;
import com.netease.triton.modules.detection.indicator.apm.APMRequestIndicator;
import com.netease.triton.modules.detection.indicator.connectivity.ConnectivityIndicator;
import com.netease.triton.modules.detection.indicator.ping.PingRequest;
import com.netease.triton.modules.detection.indicator.ping.RandomPingIndicator;
import com.netease.triton.modules.detection.indicator.socket.RandomSocketIndicator;
import com.netease.triton.modules.detection.indicator.socket.SocketRequest;
import com.netease.triton.modules.detection.indicator.trafficstats.TrafficStatsSpeedIndicator;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumable;
import com.netease.triton.modules.detection.strategy.alpha.consumer.IDetectionConsumer;
import com.netease.triton.util.CollectionUtil;
import com.netease.triton.util.TritonShared;
import com.netease.triton.util.TritonUtil;

import java.util.List;

public class AlphaDetectionStrategy extends AbstractDetectionStrategy<Boolean> {

    @Override
    public void stop() {
        // Clearing here is what makes run rebuild the chain, so config changes take effect after a
        // stop.
        children.clear();
    }

    @Override
    protected void run(IDetectionConsumer detectionStatus) {
        DetectionConsumable consumable = detectionStatus.getConsumable();
        // Registration happens only when the list is empty. If config is null, nothing is added,
        // the loop does nothing, and registration is tried again on the next run.
        if (children.isEmpty()) {
            registerTinyStrategies();
        }
        for (Executable tinyStrategy : children) {
            // The raw Executable result is cast to Boolean, and null counts as not consumed.
            Boolean isConsumed = (Boolean) tinyStrategy.execute(detectionStatus);
            // The stopped flag is checked only after a strategy finishes, so a strategy that is
            // running is never cut short; later strategies are skipped.
            if ((isConsumed != null && isConsumed) || detectionStatus.isStopped()) {
                break;
            }
        }
        NLogger logger = TritonShared.logger;
        if (logger.isDebugEnabled()) {
            logger.logInfo("[AlphaDetectionStrategy]executeStrategy, path: "
                    + "\n" + consumable.getDetectionPaths());
        }
    }

    private void registerTinyStrategies() {
        TritonConfig config = TritonUtil.getConfig();
        if (config == null) {
            return;
        }

        ConnectivityTinyStrategy connectivityTinyStrategy = new ConnectivityTinyStrategy(new ConnectivityIndicator <IDetectionConsumer>());
        addChild(connectivityTinyStrategy);

        TrafficStatsSpeedTinyStrategy trafficStatsSpeedTinyStrategy = new TrafficStatsSpeedTinyStrategy(new TrafficStatsSpeedIndicator<IDetectionConsumer>());
        addChild(trafficStatsSpeedTinyStrategy);

        // The APM step is added only when a snapshot captor exists, since the APM indicator has no
        // data source without it.
        if (config.getRequestSnapshotCaptor() != null) {
            APMRequestTinyStrategy apmRequestTinyStrategy = new APMRequestTinyStrategy(new APMRequestIndicator<IDetectionConsumer>());
            addChild(apmRequestTinyStrategy);
        }

        List<String> whiteHosts = config.getWhiteHosts();
        boolean hasWhiteHosts = !CollectionUtil.isEmpty(whiteHosts);
        List<String> blackHosts = config.getBlackHosts();
        boolean hasBlackHosts = !CollectionUtil.isEmpty(blackHosts);
        // Ping probes use the sample interval and timeout, while socket probes use the retry
        // interval and timeout.
        int pingSampleInterval = config.getSampleInterval();
        int pingSampleTimeout = config.getSampleTimeout();
        int socketSampleInterval = config.getRetryInterval();
        int socketSampleTimeout = config.getRetryTimeout();

        // Both ping strategies are registered before either socket strategy.
        // SocketTinyStrategy.transform returns true in every branch, so the socket steps come
        // last.
        if (hasWhiteHosts) {
            PingTinyStrategy pingTinyStrategy = new PingTinyStrategy(
                    new RandomPingIndicator<IDetectionConsumer>(
                            whiteHosts,
                            new PingRequest(),
                            pingSampleInterval,
                            pingSampleTimeout
                    )
            );
            addChild(pingTinyStrategy);
        }

        if (hasBlackHosts) {
            PingTinyStrategy pingTinyStrategy = new PingTinyStrategy(
                    new RandomPingIndicator<IDetectionConsumer>(
                            blackHosts,
                            new PingRequest(),
                            pingSampleInterval,
                            pingSampleTimeout
                    )
            );
            addChild(pingTinyStrategy);
        }

        if (hasWhiteHosts) {
            SocketTinyStrategy socketTinyStrategy = new SocketTinyStrategy(
                    new RandomSocketIndicator<IDetectionConsumer>(
                            whiteHosts,
                            new SocketRequest(),
                            socketSampleInterval,
                            socketSampleTimeout
                    )
            );
            addChild(socketTinyStrategy);
        }

        if (hasBlackHosts) {
            SocketTinyStrategy socketTinyStrategy = new SocketTinyStrategy(
                    new RandomSocketIndicator<IDetectionConsumer>(
                            blackHosts,
                            new SocketRequest(),
                            socketSampleInterval,
                            socketSampleTimeout
                    )
            );
            addChild(socketTinyStrategy);
        }
    }
}
