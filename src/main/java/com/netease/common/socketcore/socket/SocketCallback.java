package com.netease.common.socketcore.socket;

import android.content.Context;

/**
 * A request callback whose answer data is not typed.
 */
public abstract class SocketCallback extends SocketMessageCallback<Object> {

    public SocketCallback(Context context) {
        super(context);
    }
}
