/*
 * Observable service for events that carry no value: subscribers learn only that something
 * happened.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.service.observable.subscriber.NotifyServiceSubscriber;

/**
 * 相关事件触发的时候，通过该 Service 进行回调
 *
 */
public class NotifyObservableService extends ObservableService<Void, NotifyServiceSubscriber> {
    public NotifyObservableService(ObservableServiceUniqueId<Void> uniqueId) {
        super(uniqueId);
    }

    /**
     * 通知 subscriber 事件触发
     */
    public void notifySubscribers() {
        // Void admits only null, so each subscriber's onEmit receives null.
        this.dispatchEmit(null);
    }
}
