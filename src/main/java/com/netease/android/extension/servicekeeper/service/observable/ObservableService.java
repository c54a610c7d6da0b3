/*
 * Keeps a set of subscribers and hands each emitted value to every one of them in turn.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.service.AbstractServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * {@link IObservableService} 实现
 * <el:const/>
 *
 * <p>
 * 可观察服务，向所有订阅者下发 Emit 事件
 * </p>
 *
 */
public class ObservableService<Emit, Subscriber extends ServiceSubscriber<Emit>>
        extends AbstractServiceTick<ObservableServiceUniqueId<Emit>>
        implements IObservableService<Emit, Subscriber> {

    /**
     * The copy-on-write set iterates over a snapshot, so subscribing or unsubscribing during
     * dispatchEmit does not disturb the loop in progress. It also rejects duplicates by equals, so
     * a second subscribe of the same subscriber returns false.
     */
    private final Set<Subscriber> subscribers =
            Collections.synchronizedSet(new CopyOnWriteArraySet<Subscriber>());

    public ObservableService(ObservableServiceUniqueId<Emit> uniqueId) {
        super(uniqueId);
    }

    @Override
    public boolean subscribe(@NonNull Subscriber subscriber) {
        return this.subscribers.add(subscriber);
    }

    @Override
    public boolean unsubscribe(@NonNull Subscriber subscriber) {
        return this.subscribers.remove(subscriber);
    }

    /**
     * Calls onEmit on each subscriber present when iteration starts, passing emit as is (possibly
     * null). With no subscribers nothing happens. It returns true unless a subscriber throws,
     * which ends the loop early.
     */
    public boolean dispatchEmit(@Nullable Emit emit) {
        // 通知所有的订阅回调
        for (Subscriber subscriber : subscribers) {
            subscriber.onEmit(emit);
        }
        return true;
    }
}
