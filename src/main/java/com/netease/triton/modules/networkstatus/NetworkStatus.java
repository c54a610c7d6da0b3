package com.netease.triton.modules.networkstatus;

/**
 * How usable the network is, from none to excellent.
 */
public enum NetworkStatus {
    UNKNOWN, POOR_NONE, POOR, NORMAL, NORMAL_GOOD, NORMAL_EXCELLENT;

    public boolean isUnknown() {
        return this == UNKNOWN;
    }
}
