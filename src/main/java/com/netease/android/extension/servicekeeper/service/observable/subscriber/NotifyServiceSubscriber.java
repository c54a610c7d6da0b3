package com.netease.android.extension.servicekeeper.service.observable.subscriber;

/**
 * Told that something happened, without a value.
 */
public abstract class NotifyServiceSubscriber implements ServiceSubscriber<Void> {

    public abstract void onNotify();

    @Override
    public void onEmit(Void emit) {
        onNotify();
    }
}
