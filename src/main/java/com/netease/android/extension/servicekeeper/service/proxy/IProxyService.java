/*
 * Service contract exposing one non-null proxy object, typed by the same Proxy parameter as its
 * id.
 */
package com.netease.android.extension.servicekeeper.service.proxy;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.service.IServiceTick;

/**
 * 代理服务接口
 * <el:const/>
 *
 */
public interface IProxyService<Proxy> extends IServiceTick<ProxyServiceUniqueId<Proxy>> {
    @NonNull
    Proxy getProxy();
}
