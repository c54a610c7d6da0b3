// Stand-in for the NetEase push SDK (com.netease.inner.pushclient): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.inner.pushclient;

import android.content.Intent;

public final class PushClientReceiver {
    private PushClientReceiver() {
    }

    public static Intent createMessageIntent() {
        return new Intent(com.netease.pushclient.PushClientReceiver.ACTION_MESSAGE);
    }

    public static Intent createChannelNotiClick() {
        return new Intent(com.netease.pushclient.PushClientReceiver.ACTION_NOTI_CLICK);
    }

    public static Intent createNewIDIntent() {
        return new Intent(com.netease.pushclient.PushClientReceiver.ACTION_NEW_ID);
    }
}
