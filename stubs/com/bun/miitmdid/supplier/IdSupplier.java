// Stand-in for the MSA device-id SDK (com.bun.miitmdid): its native library is not here, so no
// OAID is supported and InitSdk answers "not supported" through the listener.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
