package com.netease.triton.modules.netmonitor;

/**
 * Told when the network type (wifi, 4G ...) changed.
 */
public interface NetStatusChangeListener {
    void onNetworkTypeChanged(String networkType);
}
