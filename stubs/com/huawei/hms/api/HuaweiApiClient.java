// Stand-in for Huawei HMS (com.huawei.hms.api): Huawei Mobile Services are not on this machine, so connecting,
// sign-in, push tokens and payment answer "not available" (a non-zero code).
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiClient {
    public boolean isConnected() {
        return false;
    }

    /** Tries to connect; HMS is not here, so the client stays unconnected. */
    public void connect(Activity activity) {
    }
}
