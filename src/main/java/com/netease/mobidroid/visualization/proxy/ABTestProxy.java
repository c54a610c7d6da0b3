/*
 * Proxy chosen for the "abtest" visual type. Config handling runs the empty base step, then stores
 * the version list and sends a version_change for its first entry.
 */
package com.netease.mobidroid.visualization.proxy;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class ABTestProxy extends VisualBaseProxy {

    public ABTestProxy(@NonNull ProxyConfig config) {
        super(config);
    }

    @Override
    protected void handleConfig(JSONObject config) {
        super.handleConfig(config);
        handleVersionList(config);
    }

}
