/*
 * SDK module contract that gives callers the latest network detection status through one query
 * method.
 */
package com.netease.triton.modules.networkstatus;

import com.netease.android.extension.modular.SDKModule;
import com.netease.triton.TritonConfig;
import com.netease.triton.modules.detection.NetworkDetectionStatus;

public interface INetworkStatusModule extends SDKModule<TritonConfig> {
    /**
     * return the current network detection status
     */
    NetworkDetectionStatus getNetworkStatus();
}
