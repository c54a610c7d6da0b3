package com.netease.android.extension.servicekeeper.service.proxy;

import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;

/**
 * Keeps the proxy services and hands out their proxies.
 */
public interface IProxyServiceKeeper extends IProxyServiceKeeperExport, IServiceKeeper<ProxyServiceUniqueId, IProxyService> {
}
