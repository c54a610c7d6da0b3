package com.netease.android.extension.servicekeeper.service.proxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;

/**
 * <el:const/>
 *
 */
public interface IProxyServiceKeeperExport {
    /**
     * 获得一个代理对象，未找到时抛出异常
     *
     * @param proxyUniqueId 代理对象的唯一 id
     * @return 代理对象
     * @throws SDKServiceKeeperException 代理类获取失败
     */
    @NonNull
    <T> T obtainProxy(ProxyServiceUniqueId<T> proxyUniqueId)
            throws SDKServiceKeeperException;

    /**
     * 获得一个代理对象，未找到时打印错误日志
     *
     * @param proxyUniqueId 代理对象的唯一 id
     * @return 获得一个代理对象，未找到时返回 {@code null}
     */
    @Nullable
    <T> T obtainProxyOrNull(ProxyServiceUniqueId<T> proxyUniqueId);
}
