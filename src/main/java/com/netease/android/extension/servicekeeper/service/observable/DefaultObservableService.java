package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

/**
 * An observable service for any subscriber of its values.
 */
public class DefaultObservableService<Emit> extends ObservableService<Emit, ServiceSubscriber<Emit>> {

    public DefaultObservableService(ObservableServiceUniqueId<Emit> uniqueId) {
        super(uniqueId);
    }
}
