/*
 * Names a proxy service and tags it with the PROXY_SERVICE_UNIQUE_ID type. ProxyType is the type
 * that obtainProxy and obtainProxyOrNull return for this id.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.id.AbstractServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;

/**
 * <el:const/>
 *
 */
public class ProxyServiceUniqueId<ProxyType> extends AbstractServiceUniqueId<IProxyServiceKeeper> {

    public ProxyServiceUniqueId(@NonNull String name) {
        super(name);
    }

    @Override
    public ServiceUniqueIdType getType() {
        return ServiceUniqueIdType.PROXY_SERVICE_UNIQUE_ID;
    }
}
