/*
 * Base class for typed socket replies: the constructor resolves the subclass's type argument T
 * through SocketUtils and exposes it by getType. An optional weak Context or Activity reference
 * lets callers check, before calling onSuccess or onFailure, whether the receiver is still alive.
 */
package com.netease.common.socketcore.socket;

import android.app.Activity;
import android.content.Context;

import com.netease.common.socketcore.socket.util.SocketUtils;
import com.netease.huatian.common.log.L;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

public abstract class SocketMessageCallback<T> {

    private Type type;

    private WeakReference<Context> contextRef;

    private WeakReference<Activity> activityRef;

    public SocketMessageCallback() {
        // getClass returns the concrete subclass, so its declared type argument is the one
        // resolved.
        type = SocketUtils.resolveTypeArgument(getClass());
        L.debug("socketio SocketMessageCallback", "callback:" + SocketUtils.resolveTypeArgument(getClass()));
    }

    public SocketMessageCallback(Context context) {
        this();
        if (context != null) {
            contextRef = new WeakReference<>(context);
        }
    }

    public SocketMessageCallback(Activity activity) {
        this();
        if (activity != null) {
            activityRef = new WeakReference<>(activity);
        }
    }

    public abstract void onFailure(int service, int command, String errorMessage);

    public abstract void onSuccess(T data, int code, String message);

    public Type getType() {
        return type;
    }

    /**
     * @return 未设置上层引用，或上层引用仍有效（Activity未finish）时返回true，其它情况返回false
     */
    public boolean isReferenceValid() {
        // With no reference set the callback counts as valid; a live Context is accepted before
        // the Activity is checked, and a live Activity counts only while it is not finishing.
        if (contextRef != null || activityRef != null) {
            if (contextRef != null && contextRef.get() != null) {
                return true;
            }
            if (activityRef != null && activityRef.get() != null) {
                return !activityRef.get().isFinishing();
            }
            return false;
        }
        return true;
    }
}
