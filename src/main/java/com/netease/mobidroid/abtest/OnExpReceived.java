/*
 * Callback that ExperimentAsync invokes on the main thread once each run finishes.
 */
package com.netease.mobidroid.abtest;

public interface OnExpReceived {
    public void onReceived();
}
