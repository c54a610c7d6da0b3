// Stand-in for the vivo push SDK (com.vivo.push): the vivo push service is not on this machine.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    public interface IPushActionListener {
        void onStateChanged(int state);
    }

    public static final int STATE_NOT_SUPPORTED = 101;
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(STATE_NOT_SUPPORTED);
    }

    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) listener.onStateChanged(STATE_NOT_SUPPORTED);
    }
}
