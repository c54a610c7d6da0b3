/*
 * Prepares the SDK configuration during module launch and publishes it as a service. doLaunch
 * takes its own copy of the chain's config on a cold launch or when none is held yet. It then
 * validates that copy, fills in defaults, registers it under CONFIG_SERVICE and only then passes
 * it on down the chain. Shutdown only unregisters the service, so the copy stays in the field and
 * a later non-cold launch reuses it.
 */
package com.netease.triton.modules.configuration;

import androidx.annotation.VisibleForTesting;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.SDKConfigurationModule;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyService;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.android.extension.timingschedule.TimingSchedule;
import com.netease.android.extension.timingschedule.alarm.AlarmTimingSchedule;
import com.netease.android.extension.timingschedule.never.NeverTimingSchedule;
import com.netease.triton.TritonConfig;
import com.netease.triton.modules.detection.strategy.alpha.AlphaDetectionStrategy;
import com.netease.triton.util.CollectionUtil;
import com.netease.triton.util.ServerUtil;
import com.netease.triton.util.TritonShared;
import com.netease.triton.util.TritonUtil;

/**
 * 配置Module
 */
public class ConfigurationModule extends AbstractSDKModule<TritonConfig> implements SDKConfigurationModule<TritonConfig> {
    private TritonConfig config;

    @Override
    protected void doLaunch(SDKLaunchMode launchMode, SDKModule.Chain<TritonConfig> chain) throws Exception {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[ConfigurationModule]onModuleLaunch...");
        }
        // A non-cold launch with a config already held keeps that copy, including defaults applied
        // earlier, and does not clone the chain's config again.
        if (SDKLaunchMode.COLD == launchMode || config == null) {
            config = chain.getConfig().clone();
        }
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[ConfigurationModule]Real config: " + config);
        }
        // 校验
        validateConfig(config);
        // 配置默认值
        applyDefaults(config);
        // 添加config
        getServiceKeeperController().register(
                new ProxyService<TritonConfig>(TritonShared.Service.CONFIG_SERVICE, config)
        );

        // Reached only if validation passed, since a failed check throws before both registration
        // and this call.
        chain.proceed(launchMode, config);
    }

    @Override
    protected void doShutdown(SDKLaunchMode launchMode) throws Exception {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[ConfigurationModule]onModuleShutDown...");
        }
        getServiceKeeperController().unregister(TritonShared.Service.CONFIG_SERVICE);
    }

    @Override
    protected ProxyServiceUniqueId createServiceUniqueId() {
        return TritonShared.Service.CONFIGURATION_UNIQUE_ID;
    }

    /**
     * 校验配置项
     */
    @VisibleForTesting
    protected void validateConfig(TritonConfig config) {
        // Checks run in order and the first failure throws IllegalArgumentException; zero passes
        // every numeric check, and only negative values fail.
        if (TritonUtil.getContext() == null) {
            throw new IllegalArgumentException("Context is null!");
        } else if (config.getDetectTimeout() < 0) {
            throw new IllegalArgumentException("Network status cache time can not be negative!");
        } else if (config.getSampleInterval() < 0) {
            throw new IllegalArgumentException("Ping timeout can not be negative!");
        } else if (config.getSampleTimeout() < 0) {
            throw new IllegalArgumentException("Ping cache time can not be negative!");
        } else if (config.getRetryInterval() < 0) {
            throw new IllegalArgumentException("Socket timeout can not be negative!");
        } else if (config.getRetryTimeout() < 0) {
            throw new IllegalArgumentException("Socket cache time can not be negative!");
        }
    }

    /**
     * Changes the given config in place; in doLaunch that is the module's own copy, and it runs
     * after validateConfig, so the defaults set here are not validated.
     */
    @VisibleForTesting
    protected void applyDefaults(TritonConfig config) {
        // 如果打开实时检测Config开关，且未设置TimingSchedule，则使用默认的
        if (config.isEnabled()) {
            // 未配置参数的情况下，使用默认定时器
            if (config.getTimingSchedule() == null) {
                // Reached only when enabled and no schedule is set; a schedule supplied by the
                // caller is kept as is.
                config.setTimingSchedule(new AlarmTimingSchedule(
                        TritonUtil.getContext(),
                        3000L,
                        3000L,
                        "ACTION_TRITON_ALARM_TIMING_SCHEDULE"
                ));
            }
        }
        // 否则，使用Never类型的定时器
        else {
            // When disabled, any schedule that is not a NeverTimingSchedule, null included, is
            // replaced by a new one.
            TimingSchedule timingSchedule = config.getTimingSchedule();
            // 不是NeverTimingSchedule类型的，需要修改并打印警告
            if (!(timingSchedule instanceof NeverTimingSchedule)) {
                config.setTimingSchedule(new NeverTimingSchedule());

                // Only a replaced non-null schedule is logged; for example, a disabled config
                // holding an AlarmTimingSchedule logs that class name, while a null schedule is
                // swapped silently.
                if (timingSchedule != null) {
                    TritonShared.logger.logError(
                            "[ConfigurationModule]TimingSchedule is downgrade to NeverTimingSchedule from " +
                                    timingSchedule.getClass().getSimpleName() + " due to the config of realtimeDetection is false!"
                    );
                }
            }
        }
        // 未配置request host，自动配置一个默认的
        if (CollectionUtil.isEmpty(config.getWhiteHosts())) {
            // Hosts that are unset or empty per CollectionUtil.isEmpty fall back to ServerUtil's
            // default list.
            config.setWhiteHosts(ServerUtil.getDefaultHosts());
        }

        if (config.getDetectionStrategy() == null) {
            // A missing detection strategy defaults to a new AlphaDetectionStrategy; an existing
            // one is left untouched.
            config.setDetectionStrategy(new AlphaDetectionStrategy());
        }
    }

}
