package com.netease.common.socketcore.socket;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * A request callback held by an activity or fragment (or nobody): its answer goes to
 * onSendMessageSuccess or onSendMessageFailed while the owner is still there.
 */
public abstract class SocketResponseCallback<T> extends SocketMessageCallback<T> {

    public SocketResponseCallback(Object owner) {
        super(activityOf(owner));
    }

    private static Activity activityOf(Object owner) {
        if (owner instanceof Activity) {
            return (Activity) owner;
        }
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getActivity();
        }
        return null;
    }

    public abstract void onSendMessageSuccess(T data, int code, String reason);

    public abstract void onSendMessageFailed(int sid, int code, String reason);

    @Override
    public void onSuccess(T data, int code, String message) {
        onSendMessageSuccess(data, code, message);
    }

    @Override
    public void onFailure(int service, int command, String errorMessage) {
        onSendMessageFailed(service, command, errorMessage);
    }
}
