package com.netease.android.extension.servicekeeper.service.observable;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;

/**
 * 可观察服务接口
 * <el:const/>
 *
 * <p>
 * 可观察服务，向所有订阅者下发 Emit 事件
 * </p>
 *
 */
public interface IObservableService<Emit, Subscriber extends ServiceSubscriber<Emit>>
        extends IServiceTick<ObservableServiceUniqueId<Emit>> {
    /**
     * 订阅目前 subscriber 监听
     *
     * @param subscriber 订阅对象
     * @return 订阅是否成功
     */
    boolean subscribe(@NonNull Subscriber subscriber);

    /**
     * 取消订阅相关的 subscriber 监听
     *
     * @param subscriber 订阅对象
     * @return 取消订阅是否成功
     */
    boolean unsubscribe(@NonNull Subscriber subscriber);
}
