package com.netease.android.extension.func;

/**
 * A callback without arguments or result.
 */
public interface NFunc0 {
    void call();
}
