/*
 * Reacts to connectivity-change broadcasts. At the first network that reports CONNECTED, it drops
 * the app socket, asks MessageManager to rebuild the push session at most once per ten seconds,
 * and starts SendUnreadMessageService when UnreadManager holds queued messages.
 */
package com.netease.huatian.module.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.huatian.APP;
import com.netease.huatian.common.log.L;
import com.netease.huatian.net.socket.SocketManager;

/**
 * 网络状态监听广播
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private ConnectivityManager connectivityManager;
    private final String logTag = getClass().getSimpleName();
    /**
     * Static, so the ten-second window holds across receiver instances; the initial zero lets the
     * first change through.
     */
    private static long lastRefreshTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                ConnectivityManager.CONNECTIVITY_ACTION)) {
            L.logInfo(logTag, "unread receiver action");
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            L.logInfo(logTag, "unread ------------> Networkinfo connectivityManager"
                    + connectivityManager);

            if (null == connectivityManager) {
                return;
            }
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            // The loop stops at the first connected network, so each broadcast causes at most one
            // restart attempt and one service start.
            for (int i = 0; i < networkInfo.length; i++) {
                NetworkInfo netInfo = networkInfo[i];
                NetworkInfo.State state = netInfo.getState();

                if (NetworkInfo.State.CONNECTED == state) {
                    // The socket is dropped on every connected broadcast, without throttling.
                    disconnectSocket();
                    restartPushThrottled(APP.getInstance());
                    L.logInfo(logTag, "unread ------------> Network is ok"
                            + UnreadManager
                            .getInstance().getUnreadList()
                            .size());
                    if (UnreadManager.getInstance().getUnreadList()
                            .size() > 0) {
                        Intent sendMessageIntent = new Intent();
                        sendMessageIntent
                                .setClass(context,
                                        SendUnreadMessageService.class);
                        L.logInfo(logTag,
                                "unread receiver action starts");
                        context.startService(sendMessageIntent);
                    }
                    break;
                }
            }
        }
    }

    private void disconnectSocket() {
        SocketManager.getInstance().disconnect();
    }
    //10秒之内最多重启一次
    private void restartPushThrottled(Context context) {
        // For example, with lastRefreshTime at 100000 ms, a change at 105000 is skipped and one at
        // 110001 passes; setBound(false) then makes restartPush rebuild the session.
        if (System.currentTimeMillis() - lastRefreshTime > 1000 * 10) {
            lastRefreshTime = System.currentTimeMillis();
            MessageManager.setBound(false);
        }
    }
}
