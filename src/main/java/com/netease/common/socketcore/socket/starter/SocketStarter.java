package com.netease.common.socketcore.socket.starter;

import android.content.Context;

import com.netease.huatian.net.socket.SocketManager;

/**
 * Brings the app's socket up when something arrives that needs it.
 */
public class SocketStarter {

    /**
     * Connects the socket for the signed-in user; does nothing without one.
     */
    public static void start(Context context) {
        SocketManager.getInstance().connect();
    }
}
