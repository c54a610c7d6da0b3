// Stand-in for Walle (com.meituan.android.walle): reads the channel written into the APK's
// signing block; an app that was not packed by Walle (as here) has none, so null.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
