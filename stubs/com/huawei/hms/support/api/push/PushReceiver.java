// Stand-in for Huawei HMS (com.huawei.hms.support.api.push): Huawei Mobile Services are not on this machine, so connecting,
// sign-in, push tokens and payment answer "not available" (a non-zero code).
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.inner.pushclient.huawei.Event;

/** Huawei push callbacks; HMS never sends them here, so they only run when a test delivers one. */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
