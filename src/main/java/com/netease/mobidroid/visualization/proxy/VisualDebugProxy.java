/*
 * Fronts a visual debug session. It picks one proxy from the configured visual type at
 * construction and forwards snapshot, variable, config, debug-message and version calls to it.
 * Each call does nothing, or returns null for getSnapshot, when no proxy was chosen. release
 * resets the proxy and drops both the proxy and the config.
 */
package com.netease.mobidroid.visualization.proxy;

import android.support.annotation.NonNull;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.Dialogs;

import org.json.JSONObject;

public class VisualDebugProxy {

    private ProxyConfig config;
    private VisualBaseProxy proxy;

    public VisualDebugProxy(@NonNull ProxyConfig config) {
        this.config = config;
        this.createProxy();
    }

    /**
     * Only "abtest", "abtest_visual" and "visual" select a proxy; any other type, empty included,
     * leaves proxy null.
     */
    private void createProxy() {
        String type = DAConfig.getInstance().getVisualType();
        if ("abtest".equals(type)) {
            proxy = new ABTestProxy(config);
        } else if ("abtest_visual".equals(type)) {
            proxy = new ABTestVisualProxy(config);
        } else if ("visual".equals(type)) {
            proxy = new CodelessProxy(config);
        }
    }

    public ProxyConfig getConfig() {
        return config;
    }

    public String getSnapshot() {
        String msg = null;
        if (proxy != null) {
            msg = proxy.getSnapshot();
        }
        return msg;
    }

    /**
     * Creates an ABTestVisualProxy on demand when no type chose a proxy, so publish strings can
     * still be applied.
     */
    public void applyViewJson(String publish) {
        if (proxy == null) {
            proxy = new ABTestVisualProxy(config);
        }
        ((ABTestVisualProxy) proxy).applyViewJson(publish);
    }

    public void applyVariables(JSONObject message) {
        if (proxy != null) {
            proxy.handleVariables(message);
        }
    }

    public void dispatchConfig(JSONObject message) {
        if (proxy != null) {
            proxy.handleConfig(message);
        }
    }

    public void release() {
        if (this.proxy != null) {
            this.proxy.reset();
        }
        this.proxy = null;
        this.config = null;
    }

    public void sendDebugMessage(String attributes) {
        if (this.proxy != null) {
            this.proxy.sendDebugMessage(attributes);
        }
    }

    public void showDebugDialog() {
        if (config.activity != null) {
            Dialogs.showConnectionFailedDialog(config.activity);
        }
    }

    public void applyVersionChange(JSONObject message) {
        if (this.proxy != null) {
            this.proxy.applyVersion(message,false);
        }
    }

}
