package com.netease.android.extension.func;

/**
 * A function without arguments that returns a value.
 */
public interface NFunc0R<R> {
    R call();
}
