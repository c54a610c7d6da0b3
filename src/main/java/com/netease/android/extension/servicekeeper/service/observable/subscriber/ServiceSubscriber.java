package com.netease.android.extension.servicekeeper.service.observable.subscriber;

/**
 * Told each value an observable service emits.
 */
public interface ServiceSubscriber<Emit> {
    void onEmit(Emit emit);
}
