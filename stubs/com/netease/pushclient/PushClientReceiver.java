// Stand-in for the NetEase push SDK (com.netease.pushclient): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.NotifyMessageImpl;

/** Receives what the push client broadcasts: a new device id or a notification message. */
public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_ID = "com.netease.pushclient.action.NEW_ID";
    public static final String ACTION_MESSAGE = "com.netease.pushclient.action.MESSAGE";
    public static final String ACTION_NOTI_CLICK = "com.netease.pushclient.action.NOTI_CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (ACTION_NEW_ID.equals(action)) {
            onGetNewDevId(context, intent.getStringExtra("devid"));
        } else if (ACTION_MESSAGE.equals(action) || ACTION_NOTI_CLICK.equals(action)) {
            try {
                onReceiveNotifyMessage(context, NotifyMessageImpl.readFromJsonString(intent.getStringExtra("message")));
            } catch (Exception e) {
                android.util.Log.w("NGPush", "bad push message", e);
            }
        }
    }

    public void onGetNewDevId(Context context, String oldDevId) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage msg) {
    }
}
