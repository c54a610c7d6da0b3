package com.netease.android.extension.modular;

/**
 * How an SDK is launched: COLD the first time in a process, HOT when launched again after a
 * shutdown.
 */
public enum SDKLaunchMode {
    COLD, HOT
}
