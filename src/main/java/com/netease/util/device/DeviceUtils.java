package com.netease.util.device;

import android.os.Build;

/**
 * What the device's platform can do.
 */
public class DeviceUtils {

    /**
     * Whether views can be made translucent with setAlpha (API 11 and later).
     */
    public static boolean supportsViewAlpha() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
