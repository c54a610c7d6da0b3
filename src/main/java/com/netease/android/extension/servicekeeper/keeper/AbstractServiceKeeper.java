/*
 * Stores service ticks in a concurrent map keyed by their unique id and gives subclasses
 * registration, removal and lookup by id or by name. register adds a tick only when its id is free
 * and throws on a duplicate. unregister and unregisterTick both remove by id and return null when
 * nothing was stored. The controller reference is set by the controller before init, and destroy
 * empties the map.
 */
package com.netease.android.extension.servicekeeper.keeper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.util.ELog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>任何服务框架的Service管理基类，处理基本的服务增删查业务</p>
 *
 * @param <ServiceUniqueId> 服务唯一标识
 * @param <ServiceTick>     服务实例
 */
public abstract class AbstractServiceKeeper<ServiceUniqueId extends IServiceUniqueId, ServiceTick extends IServiceTick>
        implements IServiceKeeper<ServiceUniqueId, ServiceTick> {

    /************************ Fields ******************************/

    /**
     * {@link IServiceTick} 对象存储器，唯一标识和实例一一对应
     */
    private ConcurrentHashMap<ServiceUniqueId, ServiceTick> ticks = new ConcurrentHashMap<>();

    /**
     * 所属的KeeperController
     */
    private IServiceKeeperController controller;

    /************************ implements IServiceKeeper ******************************/

    @Override
    public void init() {
    }

    @Override
    public ServiceTick unregister(final ServiceUniqueId serviceUniqueId) throws SDKServiceKeeperException {
        // remove is atomic on the concurrent map, so if two threads unregister the same id, only
        // one gets the tick and the other gets null.
        ServiceTick unregister = ticks.remove(serviceUniqueId);
        if (unregister != null && ELog.isDebugEnabled()) {
            ELog.debug("[ServiceKeeper]---> unregister, service uniqueId: " + serviceUniqueId +
                    ", service: " + unregister.getClass().getSimpleName());
        }
        return unregister;
    }

    @Override
    public ServiceTick register(final ServiceTick serviceTick) throws SDKServiceKeeperException {
        // The cast is unchecked under erasure, so the actual class of the id is not verified here.
        @SuppressWarnings("unchecked")
        ServiceUniqueId uniqueId = (ServiceUniqueId) serviceTick.getUniqueId();
        // putIfAbsent makes the check and the insert one atomic step. If two ticks with equal ids
        // race, one is stored and the other call throws, leaving the map unchanged.
        ServiceTick prevTick = ticks.putIfAbsent(uniqueId, serviceTick);
        if (prevTick != null) {
            throw new SDKServiceKeeperException("[" + this.getClass().getSimpleName() + "]Error: Duplicate services uniqueId named "
                    + uniqueId + " to register !");
        }
        if (ELog.isDebugEnabled()) {
            ELog.debug("[" + this.getClass().getSimpleName() + "]---> register, service uniqueId: " + uniqueId +
                    ", service: " + serviceTick.getClass().getSimpleName());
        }
        return serviceTick;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ServiceTick unregisterTick(ServiceTick serviceTick) throws SDKServiceKeeperException {
        // Removes whatever is stored under this tick's id, which may be a different tick instance
        // whose id is equal.
        return unregister((ServiceUniqueId) serviceTick.getUniqueId());
    }

    @Override
    public void destroy() {
        ticks.clear();
    }

    /************************ Methods ******************************/

    /**
     * 根据 ServiceUniqueId 获取对应的 ServiceTick
     *
     * @param serviceUniqueId 服务唯一标识
     * @return 对应的 ServiceTick
     */
    @Nullable
    protected ServiceTick getTick(ServiceUniqueId serviceUniqueId) {
        // Returns null for an unknown id; requireTick is the throwing variant.
        return ticks.get(serviceUniqueId);
    }

    @Override
    public void setController(@NonNull IServiceKeeperController controller) {
        this.controller = controller;
    }

    @Nullable
    protected ServiceTick findTickByName(@NonNull String name) {
        // Linear scan over all entries. If several ids share a name, whichever entry the iteration
        // reaches first wins, and ConcurrentHashMap iteration order is not defined.
        for (Map.Entry<ServiceUniqueId, ServiceTick> entry : ticks.entrySet()) {
            //noinspection ConstantConditions
            if (ObjectExt.nullSafeEquals(entry.getKey().getName(), name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    @NonNull
    protected ServiceTick requireTick(ServiceUniqueId serviceUniqueId, String where) throws SDKServiceKeeperException {
        ServiceTick serviceTick = ticks.get(serviceUniqueId);
        if (serviceTick == null) {
            // The where argument names the calling operation in the message, for example
            // "subscribe" gives "[ClassName]subscribe error: ...".
            throw new SDKServiceKeeperException("[" + this.getClass().getSimpleName() + "]" + where
                    + " error: can not found serviceTick uniqueId " + serviceUniqueId + "!");
        }
        return serviceTick;
    }

    @Nullable
    public ServiceTick findTick(String name) {
        // Public alias of findTickByName, so code outside subclasses can look a tick up by name.
        return findTickByName(name);
    }

}
