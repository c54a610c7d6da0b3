/*
 * Routes subscribe and unsubscribe requests to the observable service registered under a given id,
 * found through the inherited getTick or requireTick. Each operation comes in two forms. The
 * OrFalse form returns false when no service is registered, while the plain form goes through
 * requireTick and is declared to throw SDKServiceKeeperException instead. In both forms the result
 * is the service's own answer. A debug line is logged only when that answer is true and debug
 * logging is on.
 */
package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.keeper.AbstractServiceKeeper;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;
import com.netease.android.extension.util.ELog;

/**
 * 可观察服务管理者
 * <p>
 * 提供可观察服务的订阅能力
 * </p>
 *
 */
public class ObservableServiceKeeper extends AbstractServiceKeeper<ObservableServiceUniqueId, IObservableService> implements IObservableServiceKeeper {

    /**
     * <p>
     * 订阅可观察的 {@link IObservableService}
     * </p>
     *
     * @param uniqueId   {@link ObservableServiceUniqueId}
     * @param subscriber 订阅监听对象
     * @return 订阅是否成功
     */
    @Override
    public <Emit> boolean subscribeOrFalse(ObservableServiceUniqueId<Emit> uniqueId,
                                           ServiceSubscriber<Emit> subscriber) {
        // A missing service yields false, the same value as a subscriber that was already present,
        // so callers cannot tell the two cases apart.
        IObservableService observableService = this.getTick(uniqueId);
        if (observableService == null) {
            return false;
        }

        // The raw IObservableService type lets the subscriber through unchecked here. The shared
        // Emit parameter on uniqueId and subscriber is what matches them at compile time.
        boolean success = observableService.subscribe(subscriber);
        if (success && ELog.isDebug()) {
            ELog.debug("[" + ObservableServiceKeeper.class.getSimpleName() + "]" +
                    "subscribeOrFalse, service uniqueId: " + uniqueId + ", " +
                    "service: " + observableService.getClass().getSimpleName());
        }
        return success;
    }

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
    @Override
    public <Emit> boolean subscribe(ObservableServiceUniqueId<Emit> uniqueId, ServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException {
        // Unlike subscribeOrFalse, no null check follows. A missing service is expected to surface
        // from requireTick as SDKServiceKeeperException, per the interface contract.
        IObservableService observableService = requireTick(uniqueId, "subscribe");

        boolean success = observableService.subscribe(subscriber);
        if (success && ELog.isDebug()) {
            ELog.debug("[" + ObservableServiceKeeper.class.getSimpleName() + "]" +
                    "subscribe, service uniqueId: " + uniqueId + ", " +
                    "service: " + observableService.getClass().getSimpleName());
        }
        return success;
    }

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
    @Override
    public <Emit> boolean unsubscribe(ObservableServiceUniqueId<Emit> uniqueId, ServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException {
        // Returns false without logging when the subscriber was not in the service's set.
        IObservableService observableService = requireTick(uniqueId, "unsubscribe");

        boolean success = observableService.unsubscribe(subscriber);
        if (success && ELog.isDebug()) {
            ELog.debug("[" + ObservableServiceKeeper.class.getSimpleName() + "]" +
                    "unsubscribe, service uniqueId: " + uniqueId + ", " +
                    "service: " + observableService.getClass().getSimpleName());
        }
        return success;
    }

    /**
     * <p>
     * 取消订阅可观察的 {@link IObservableService}
     * </p>
     *
     * @param uniqueId   {@link ObservableServiceUniqueId}
     * @param subscriber 订阅监听对象
     * @return 取消订阅是否成功
     */
    @Override
    public <Emit> boolean unsubscribeOrFalse(ObservableServiceUniqueId<Emit> uniqueId,
                                             ServiceSubscriber<Emit> subscriber) {
        IObservableService observableService = this.getTick(uniqueId);
        if (observableService == null) {
            return false;
        }

        // Returns false both when no service exists and when the subscriber was not subscribed;
        // neither case is logged.
        boolean success = observableService.unsubscribe(subscriber);
        if (success && ELog.isDebug()) {
            ELog.debug("[" + ObservableServiceKeeper.class.getSimpleName() + "]" +
                    "unsubscribeOrFalse, service uniqueId: " + uniqueId + ", " +
                    "service: " + observableService.getClass().getSimpleName());
        }
        return success;
    }
}
