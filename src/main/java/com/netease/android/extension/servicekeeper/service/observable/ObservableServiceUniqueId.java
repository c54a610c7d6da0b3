/*
 * Names an observable service and tags it with the OBSERVABLE_SERVICE_UNIQUE_ID type. The Emit
 * parameter pairs this id with ServiceSubscriber<Emit> in the keeper's subscribe and unsubscribe
 * signatures.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.id.AbstractServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;

/**
 * 具有订阅分发能力的服务的 id 标识 <el:const/>
 *
 */
public class ObservableServiceUniqueId<Emit> extends AbstractServiceUniqueId<IObservableServiceKeeper> {

    public ObservableServiceUniqueId(@NonNull String name) {
        super(name);
    }

    @Override
    public ServiceUniqueIdType getType() {
        return ServiceUniqueIdType.OBSERVABLE_SERVICE_UNIQUE_ID;
    }
}
