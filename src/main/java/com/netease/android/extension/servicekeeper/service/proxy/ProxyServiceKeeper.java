/*
 * Looks up the proxy service registered under an id and returns its proxy cast to the id's type
 * parameter. obtainProxy reports any failure as SDKServiceKeeperException, while obtainProxyOrNull
 * logs the failure with ELog.error and returns null.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.keeper.AbstractServiceKeeper;
import com.netease.android.extension.util.ELog;

/**
 * 代理类 {@link IProxyService} KeeperManager
 * <el:const/>
 *
 */
public class ProxyServiceKeeper
        extends AbstractServiceKeeper<ProxyServiceUniqueId, IProxyService>
        implements IProxyServiceKeeper {

    @NonNull
    @Override
    public <T> T obtainProxy(ProxyServiceUniqueId<T> proxyUniqueId)
            throws SDKServiceKeeperException {
        // Beyond whatever requireTick raises, a null result is turned into
        // SDKServiceKeeperException here, so the caller never receives null.
        IProxyService proxyService = this.requireTick(proxyUniqueId, "obtainProxy");
        if (proxyService == null) {
            throw new SDKServiceKeeperException("[" + ProxyServiceKeeper.class.getSimpleName() + "]" +
                    "obtainProxy, the service uniqueId " + proxyUniqueId + " is not found !");
        }

        // Any Throwable raised while reading the proxy is rethrown as SDKServiceKeeperException
        // naming the id.
        try {
            return (T) proxyService.getProxy();
        } catch (Throwable t) {
            throw new SDKServiceKeeperException("[" + ProxyServiceKeeper.class.getSimpleName() + "]" +
                    "obtainProxy, the service uniqueId " + proxyUniqueId + " proxy cast error !");
        }
    }

    @Nullable
    @Override
    public <T> T obtainProxyOrNull(ProxyServiceUniqueId<T> proxyUniqueId) {
        // Uses getTick, not requireTick. A missing service is therefore logged, with a fresh
        // SDKServiceKeeperException for its stack trace, and answered with null rather than
        // thrown.
        IProxyService proxyService = getTick(proxyUniqueId);
        if (proxyService == null) {
            ELog.error("[" + ProxyServiceKeeper.class.getSimpleName() + "]" +
                            "obtainProxyOrNull, the service uniqueId " + proxyUniqueId + " is not found !",
                    new SDKServiceKeeperException()
            );
            return null;
        }

        // Same as obtainProxy, but any Throwable here is logged and answered with null.
        try {
            return (T) proxyService.getProxy();
        } catch (Throwable t) {
            ELog.error("[" + ProxyServiceKeeper.class.getSimpleName() + "]" +
                            "obtainProxyOrNull, the service uniqueId " + proxyUniqueId + " proxy cast error !",
                    new SDKServiceKeeperException()
            );
            return null;
        }
    }
}
