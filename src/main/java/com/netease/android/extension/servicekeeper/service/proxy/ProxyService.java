/*
 * Holds one proxy object under its id and returns that same instance from every getProxy call.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import androidx.annotation.NonNull;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.service.AbstractServiceTick;

/**
 * 代理类 {@link IProxyService} 实现
 * <el:const/>
 *
 */
public class ProxyService<Proxy>
        extends AbstractServiceTick<ProxyServiceUniqueId<Proxy>>
        implements IProxyService<Proxy> {
    private Proxy proxy;

    public ProxyService(@NonNull ProxyServiceUniqueId<Proxy> uniqueId,@NonNull Proxy proxyObj) {
        super(uniqueId);
        this.proxy = proxyObj;
        // The @NonNull promise of getProxy rests on this check of the constructor argument.
        ObjectExt.checkNotNull(proxyObj);
    }

    @Override
    @NonNull
    public Proxy getProxy() {
        return proxy;
    }
}
