// Stand-in for the MSA device-id SDK (com.bun.miitmdid): its native library is not here, so no
// OAID is supported and InitSdk answers "not supported" through the listener.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
