// Stand-in for the old NetEase URS auth client (com.netease.urs.request): no URS service is reachable here, so its
// requests are answered on this machine (on the main thread) and kept in the SDK's preferences.
package com.netease.urs.request;

import android.os.Handler;
import android.os.Looper;

import com.netease.urs.event.OnURSRequestListener;

import java.util.Map;

public abstract class BaseRequest {
    public static final int ERROR_EMPTY_ARGUMENT = 412;

    /** Answers the request: a map of results, or null with an error message. */
    protected abstract Map<String, String> answer() throws IllegalArgumentException;

    public void execute(final OnURSRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> result = answer();
                    if (listener != null) listener.onSuccess(result);
                } catch (IllegalArgumentException e) {
                    if (listener != null) listener.onError(ERROR_EMPTY_ARGUMENT, e.getMessage(), e);
                }
            }
        });
    }

    protected static String require(Object value, String name) {
        if (value == null || String.valueOf(value).isEmpty()) throw new IllegalArgumentException(name + " is empty");
        return String.valueOf(value);
    }
}
