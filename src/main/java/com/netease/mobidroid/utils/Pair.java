package com.netease.mobidroid.utils;

/**
 * Two values carried together in one handler message.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
