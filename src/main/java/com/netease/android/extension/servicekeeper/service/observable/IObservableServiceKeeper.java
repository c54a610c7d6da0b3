package com.netease.android.extension.servicekeeper.service.observable;

import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

/**
 * 可观察服务管理者
 * <p>
 * 提供可观察服务的订阅能力
 * </p>
 *
 */
public interface IObservableServiceKeeper extends IObservableServiceKeeperExport, IServiceKeeper<ObservableServiceUniqueId, IObservableService> {
}
