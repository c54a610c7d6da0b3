/*
 * Callback for a connectivity change; it carries no details of the new network.
 */
package com.netease.triton.modules.netmonitor;

public interface NetworkStatusMonitorListener {

    void onConnectionChanged();

}
