/*
 * Holds the data for one detection result: a network status that starts as UNKNOWN and a lazily
 * built JSON array of single-entry objects, each mapping a domain to its detection info. Callers
 * fill it through setNetworkStatus and addDetectionPath before it is consumed. Paths are recorded
 * only while a config exists and has default enabled.
 */
package com.netease.triton.modules.detection.strategy.alpha.consumer;

import androidx.annotation.Nullable;

import com.netease.triton.TritonConfig;
import com.netease.triton.framework.consumable.oneoff.AbstractOneOffConsumable;
import com.netease.triton.modules.networkstatus.NetworkStatus;
import com.netease.triton.util.TritonShared;
import com.netease.triton.util.TritonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectionConsumable extends AbstractOneOffConsumable<IDetectionConsumer, Boolean> {

    /**
     * Stays null until the first accepted addDetectionPath call, so getDetectionPaths can return
     * null.
     */
    private JSONArray detectionPaths;
    private NetworkStatus networkStatus = NetworkStatus.UNKNOWN;

    @Nullable
    public JSONArray getDetectionPaths() {
        return detectionPaths;
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    public DetectionConsumable setNetworkStatus(NetworkStatus status) {
        this.networkStatus = status;
        return this;
    }

    public void addDetectionPath(String domain, Object info) {
        TritonConfig config = TritonUtil.getConfig();
        if (config == null || !config.isDefaultEnabled()) {
            return;
        }

        if (detectionPaths == null) {
            detectionPaths = new JSONArray();
        }

        try {
            JSONObject obj = new JSONObject();
            // Each path becomes its own object, so ("a.com", info) appends {"a.com": info}; a
            // duplicate domain adds a second entry and does not replace the first.
            obj.put(domain, info);
            detectionPaths.put(obj);
        } catch (JSONException e) {
            TritonShared.logger.logErrorWithCause("[DetectionConsumable]nextDetectionPath, error: ", e);
        }
    }
}
