// Stand-in for the MSA device-id SDK (com.bun.miitmdid): its native library is not here, so no
// OAID is supported and InitSdk answers "not supported" through the listener.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.supplier.IdSupplier;

public final class MdidSdkHelper {
    /** The SDK's code for a device it does not support. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, new IdSupplier() {
                @Override public boolean isSupported() { return false; }
                @Override public String getOAID() { return ""; }
                @Override public String getVAID() { return ""; }
                @Override public String getAAID() { return ""; }
            });
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
