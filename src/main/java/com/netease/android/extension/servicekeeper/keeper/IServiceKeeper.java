package com.netease.android.extension.servicekeeper.keeper;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.SKLifecycle;
import com.netease.android.extension.servicekeeper.controller.IServiceKeeperController;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.IServiceTick;

/**
 * <p>任何服务框架的Service管理接口，定义基本的服务增删查接口</p>
 *
 * @param <ServiceUniqueId> 任务唯一标识
 * @param <ServiceTick>     任务实例
 */
public interface IServiceKeeper<ServiceUniqueId extends IServiceUniqueId, ServiceTick extends IServiceTick>
        extends SKLifecycle {

    /************************ Methods ******************************/


    /**
     * 解除注册一个{@link IServiceTick}
     *
     * @param serviceUniqueId 需要移除的实例关联的UniqueId
     * @return 移除成功的service实例，失败返回null
     */
    ServiceTick unregister(ServiceUniqueId serviceUniqueId) throws SDKServiceKeeperException;

    /**
     * 注册一个{@link IServiceTick}
     *
     * @param serviceTick 待加入的service实例
     * @return 注册成功的service实例
     */
    ServiceTick register(ServiceTick serviceTick) throws SDKServiceKeeperException;

    /**
     * 解除注册一个{@link IServiceTick}
     *
     * @param serviceTick 需要移除的实例
     * @return 移除成功的service实例，失败返回null
     */
    ServiceTick unregisterTick(ServiceTick serviceTick) throws SDKServiceKeeperException;

    /**
     * Controller向Keeper中传递Controller自身
     *
     * @param controller Keeper所属的Controller
     */
    void setController(@NonNull IServiceKeeperController controller);

}
