/*
 * Handles a broadcast by starting MonitorService with an explicit intent, so the receiver itself
 * does no work beyond logging.
 */
package com.netease.cloud.nos.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.cloud.nos.android.service.MonitorService;
import com.netease.cloud.nos.android.utils.LogUtil;

/**
 * 收到广播后启动 MonitorService
 */
public class MonitorReceiver extends BroadcastReceiver {

    private static final String tag = LogUtil.a(MonitorReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.a(tag, "monitor receiver is running");
        Intent serviceIntent = new Intent(context, MonitorService.class);
        // If MonitorService is already running it is not created again, and each broadcast reaches
        // it as another start request.
        context.startService(serviceIntent);
    }
}
