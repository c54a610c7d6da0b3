package com.netease.android.extension.func;

/**
 * A callback told a boolean result.
 */
public interface NFuncB {
    void call(boolean result);
}
