package com.netease.android.extension.func;

/**
 * A callback of two arguments.
 */
public interface NFunc2<P1, P2> {
    void call(P1 p1, P2 p2);
}
