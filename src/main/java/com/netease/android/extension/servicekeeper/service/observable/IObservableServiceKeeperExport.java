package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

/**
 * Each operation comes in two forms. The plain form throws SDKServiceKeeperException when no
 * service is registered for the id. The OrFalse form returns false instead, which callers cannot
 * tell apart from a rejected subscribe or unsubscribe.
 */
public interface IObservableServiceKeeperExport {
    /**
     * <p>
     * 订阅可观察的 {@link IObservableService}
     * </p>
     *
     * @param uniqueId   {@link ObservableServiceUniqueId}
     * @param subscriber 订阅监听对象
     * @return 订阅是否成功
     */
    <Emit> boolean subscribeOrFalse(ObservableServiceUniqueId<Emit> uniqueId,
                                    ServiceSubscriber<Emit> subscriber);

    /**
     * <p>
     * 订阅可观察的 {@link IObservableService}
     * </p>
     *
     * @param uniqueId   {@link ObservableServiceUniqueId}
     * @param subscriber 订阅监听对象
     * @return 订阅是否成功
     * @throws SDKServiceKeeperException 如果查找不到 Service 则抛出错误
     */
    <Emit> boolean subscribe(ObservableServiceUniqueId<Emit> uniqueId,
                             ServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException;

    /**
     * <p>
     * 取消订阅可观察的 {@link IObservableService}
     * </p>
     *
     * @param uniqueId   {@link ObservableServiceUniqueId}
     * @param subscriber 订阅监听对象
     * @return 取消订阅是否成功
     * @throws SDKServiceKeeperException 如果查找不到 Service 则抛出错误
     */
    <Emit> boolean unsubscribe(ObservableServiceUniqueId<Emit> uniqueId,
                               ServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException;

    /**
     * <p>
     * 取消订阅可观察的 {@link IObservableService}
     * </p>
     *
     * @param uniqueId   {@link ObservableServiceUniqueId}
     * @param subscriber 订阅监听对象
     * @return 取消订阅是否成功
     */
    <Emit> boolean unsubscribeOrFalse(ObservableServiceUniqueId<Emit> uniqueId,
                                      ServiceSubscriber<Emit> subscriber);
}
