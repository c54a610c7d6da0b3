/*
 * Static shortcuts into the Triton singleton for its context, started state, service keeper and
 * current config, plus one shared Random.
 */
package com.netease.triton.util;

import android.content.Context;

import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.triton.Triton;
import com.netease.triton.TritonConfig;
import com.netease.triton.TritonInstance;

import java.util.Random;

/**
 * Shortcuts to the running Triton instance.
 */
public class TritonUtil {
    /**
     * One Random shared by all callers instead of creating new ones.
     */
    public static final Random random = new Random();

    public static Context getContext() {
        return Triton.getInstance().getContext();
    }

    public static boolean isRunning() {
        return Triton.getInstance().isStarted();
    }

    public static IServiceKeeperController getServiceKeeperController() {
        return Triton.getInstance().getServiceKeeperController();
    }

    /**
     * The configuration in force (validated and completed at launch), or null before launch.
     */
    public static TritonConfig getConfig() {
        TritonInstance instance = Triton.getInstance();
        IServiceKeeperController controller = instance.getServiceKeeperController();
        // When the instance has no service keeper controller the answer is null instead of an
        // exception, and callers such as APMRequestIndicator check for that null.
        return controller == null ? null : controller.obtainProxyOrNull(TritonShared.Service.CONFIG_SERVICE);
    }
}
