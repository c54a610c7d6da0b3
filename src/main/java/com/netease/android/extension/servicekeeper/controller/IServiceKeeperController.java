/*
 * Defines the single entry point through which callers reach every kind of service keeper. It
 * merges the observable and proxy export interfaces with the lifecycle contract, and adds
 * registration calls that take either a service tick or a unique id. In the shown implementation,
 * each call is routed to the keeper that owns the id's type. Keepers are only mapped once init has
 * run, so init has to come before any register, lookup or subscribe call.
 */
package com.netease.android.extension.servicekeeper.controller;

import com.netease.android.extension.servicekeeper.SKLifecycle;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.observable.IObservableServiceKeeperExport;
import com.netease.android.extension.servicekeeper.service.proxy.IProxyServiceKeeperExport;

/**
 * Controller入口接口
 *
 */
public interface IServiceKeeperController extends
        IObservableServiceKeeperExport,
        IProxyServiceKeeperExport,
        SKLifecycle {

    /************************ Methods ******************************/

    public void init();

    /******************************************************************************
     * 解除注册服务唯一标识对应的 {@link IServiceTick}
     *
     * @param uniqueId 服务唯一标识
     * @return 对应的 {@link IServiceTick} ，如果没成功返回null
     */
    public IServiceTick unregister(IServiceUniqueId uniqueId) throws SDKServiceKeeperException;

    /******************************************************************************
     * 注册一个{@link IServiceTick}到Controller
     *
     * @param serviceTick 待加入的service实例
     * @return 注册成功的service实例
     */
    public IServiceTick register(IServiceTick serviceTick) throws SDKServiceKeeperException;

    /******************************************************************************
     * 解除注册一个{@link IServiceTick}
     *
     * @param serviceTick 需要从Controller中移除实例
     * @return 移除成功的service实例，失败返回null
     */
    public IServiceTick unregisterTick(IServiceTick serviceTick) throws SDKServiceKeeperException;

    /**
     * In ServiceKeeperController this tears down every keeper built so far and empties the keeper
     * map. After that, lookups throw or return null until init runs again.
     */
    public void destroy();

}
