/*
 * Routes service registration, proxy lookup and subscription calls to one keeper per unique-id
 * type. Each keeper sits in a lazy holder, so it is built, given this controller and initialised
 * only on first use. The throwing methods go through getServiceKeeper, while the OrFalse and
 * OrNull variants go through findServiceKeeper and give false or null when no keeper is mapped.
 * The two IPC-backed keepers take one shared IPC client binder, which is also created lazily.
 * destroy touches only keepers and the binder that were actually created.
 */
package com.netease.android.extension.servicekeeper.controller;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.servicekeeper.error.SDKServiceKeeperException;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.id.ServiceUniqueIdType;
import com.netease.android.extension.servicekeeper.keeper.IServiceKeeper;
import com.netease.android.extension.servicekeeper.service.IServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.client.IIPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.client.IPCClientBinder;
import com.netease.android.extension.servicekeeper.service.ipc.listener.OnIPCConnectListener;
import com.netease.android.extension.servicekeeper.service.ipc.lock.IPCLockServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.observable.IPCObservableServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;
import com.netease.android.extension.servicekeeper.service.observable.IObservableServiceKeeperExport;
import com.netease.android.extension.servicekeeper.service.observable.ObservableServiceKeeper;
import com.netease.android.extension.servicekeeper.service.observable.ObservableServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.ServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.proxy.IProxyServiceKeeperExport;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceKeeper;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.android.extension.usage.NLazy;
import com.netease.android.extension.util.ELog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ServiceKeeper入口 Controller
 *
 */
public class ServiceKeeperController implements IServiceKeeperController, OnIPCConnectListener {

    /************************ Fields ******************************/

    private final NLazy<IIPCClientBinder> ipcBinderLazy = new NLazy<>(new NFunc0R<IIPCClientBinder>() {
        @Override
        public IIPCClientBinder call() {
            // Runs when an IPC keeper is first built, not when the field is initialised, so
            // context and serial have already been set by the constructor by then.
            IPCClientBinder binder = new IPCClientBinder(context, serial);
            // The listener is attached before binder init, so any callback fired during init
            // already reaches this controller.
            binder.addConnectListener(ServiceKeeperController.this);
            binder.init();
            return binder;
        }
    });

    @NonNull
    private Context context;

    /**
     * Scope identity handed to the IPC binder: package name, the caller's scope id and the process
     * id.
     */
    @NonNull
    private SKCSerial serial;

    /**
     * Starts empty and stays empty until init runs; both init and destroy clear it.
     */
    private ConcurrentHashMap<ServiceUniqueIdType, NLazy<IServiceKeeper>> keeperMap
            = new ConcurrentHashMap<>();

    /************************ Constructor ******************************/

    public ServiceKeeperController(@NonNull Context context,
                                   @NonNull String scopeUniqueId) {
        // The serial is built from the app package name, the caller-given scope id and the pid of
        // the current process.
        this(context, new SKCSerial(context.getPackageName(), scopeUniqueId, android.os.Process.myPid()));
    }

    private ServiceKeeperController(@NonNull Context context,
                                    @NonNull SKCSerial serial) {
        // Keeps the application context rather than the one passed in, so the controller does not
        // hold a short-lived context such as an Activity.
        this.context = context.getApplicationContext();
        this.serial = serial;
    }

    // --------------------- IPC Callback Methods --------------------------

    @Override
    public void onConnectError() {
    }

    /**
     * All connection callbacks are empty here; a subclass can override them to react to IPC state.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onBinderDied() {
    }

    @Override
    public void onServiceConnected() {
    }

    @Override
    public void onDetached() {
    }

    /************************ implements IServiceKeeperController ******************************/

    @Nullable
    public <ServiceKeeper extends IServiceKeeper> ServiceKeeper findServiceKeeper(@NonNull ServiceUniqueIdType serviceUniqueIdType) {
        // The cast to the caller's keeper type is unchecked, so a wrong type parameter only fails
        // where the result is used.
        @SuppressWarnings("unchecked")
        NLazy<IServiceKeeper> serviceKeeperLazy = keeperMap.get(serviceUniqueIdType);
        // No entry for the type, for example before init or after destroy, gives null instead of
        // an exception.
        if (serviceKeeperLazy == null) {
            return null;
        }
        //noinspection unchecked
        return (ServiceKeeper) serviceKeeperLazy.get();
    }

    /**
     * <p>注册自定义ServiceKeeper类型到Controller</p>
     *
     * @param type        Keeper的唯一标识类型
     * @param lazyFactory Keeper实例在第一次被使用时创建，提供New实例的工厂函数
     * @see ServiceUniqueIdType
     */
    protected void registerKeeper(ServiceUniqueIdType type,
                                  final NFunc0R<IServiceKeeper> lazyFactory) {
        // Registering the same type again replaces the earlier factory, so a subclass can swap out
        // a built-in keeper by registering after init.
        keeperMap.put(type, new NLazy<>(new NFunc0R<IServiceKeeper>() {
            @Override
            public IServiceKeeper call() {
                // The keeper receives this controller before its init, so its init can already
                // call back into the controller.
                IServiceKeeper keeper = lazyFactory.call();
                keeper.setController(ServiceKeeperController.this);
                keeper.init();
                return keeper;
            }
        }));
    }

    @Override
    public void init() {
        // Clearing first means keepers registered before init are dropped; only registrations made
        // after this call survive.
        keeperMap.clear();
        registerKeeper(ServiceUniqueIdType.PROXY_SERVICE_UNIQUE_ID, new NFunc0R<IServiceKeeper>() {
            @Override
            public IServiceKeeper call() {
                return new ProxyServiceKeeper();
            }
        });
        registerKeeper(ServiceUniqueIdType.OBSERVABLE_SERVICE_UNIQUE_ID, new NFunc0R<IServiceKeeper>() {
            @Override
            public IServiceKeeper call() {
                return new ObservableServiceKeeper();
            }
        });
        registerKeeper(ServiceUniqueIdType.IPC_OBSERVABLE_SERVICE_UNIQUE_ID, new NFunc0R<IServiceKeeper>() {
            @Override
            public IServiceKeeper call() {
                // Both IPC keepers ask ipcBinderLazy for the binder, so it is created when the
                // first of them is built and reused by the second.
                return new IPCObservableServiceKeeper(ipcBinderLazy.get());
            }
        });
        registerKeeper(ServiceUniqueIdType.IPC_LOCK_UNIQUE_ID, new NFunc0R<IServiceKeeper>() {
            @Override
            public IServiceKeeper call() {
                return new IPCLockServiceKeeper(ipcBinderLazy.get());
            }
        });
    }

    @Override
    public IServiceTick unregister(IServiceUniqueId serviceUniqueId) throws SDKServiceKeeperException {
        // Throws when no keeper is mapped for the id's type; otherwise the keeper's own result is
        // returned, for example null from AbstractServiceKeeper when nothing was stored under the
        // id.
        return getKeeper(serviceUniqueId).unregister(serviceUniqueId);
    }

    @Override
    public IServiceTick register(IServiceTick serviceTick) throws SDKServiceKeeperException {
        // Routes by the type of the tick's own id; AbstractServiceKeeper-based keepers throw when
        // a tick with an equal id is already registered.
        return getKeeper(serviceTick.getUniqueId()).register(serviceTick);
    }

    @Override
    public IServiceTick unregisterTick(IServiceTick serviceTick) throws SDKServiceKeeperException {
        // Removal is by the tick's id, so which keeper is asked depends only on that id's type.
        return getKeeper(serviceTick.getUniqueId()).unregisterTick(serviceTick);
    }

    @Override
    public void destroy() {
        if (!CollectionExt.isEmptyMap(keeperMap)) {

            for (Map.Entry<ServiceUniqueIdType, NLazy<IServiceKeeper>> entry : keeperMap.entrySet()) {
                NLazy<IServiceKeeper> lazy = entry.getValue();
                try {
                    // A keeper whose lazy holder is still empty was never built, so it is skipped
                    // rather than created just to be destroyed.
                    if (!lazy.isEmpty()) {
                        lazy.get().destroy();
                    }
                } catch (Throwable e) {
                    //catch为避免影响其他KEEPER的执行
                    ELog.error("[ServiceKeeperController]cleanAll"
                            + ", error service unique id type[" + entry.getKey() + "]: ", e);
                }
            }
            // The map is emptied only after every keeper has had its destroy attempted, including
            // those that threw.
            keeperMap.clear();
        }
        if (!ipcBinderLazy.isEmpty()) {
            // The binder is destroyed after the keepers that use it. The holder is then emptied,
            // so a later get would go through the factory again.
            ipcBinderLazy.get().destroy();
            ipcBinderLazy.clear();
        }
    }

    /************************ implements IObservableServiceKeeperExport, IProxyServiceKeeperExport ******************************/

    @Override
    public <Emit> boolean subscribeOrFalse(ObservableServiceUniqueId<Emit> uniqueId,
                                           ServiceSubscriber<Emit> subscriber) {

        // A missing keeper type yields false instead of an exception; otherwise the keeper's own
        // subscribeOrFalse decides.
        IObservableServiceKeeperExport keeper = findKeeper(uniqueId);
        return keeper != null && keeper.subscribeOrFalse(uniqueId, subscriber);
    }

    @Override
    public <Emit> boolean subscribe(ObservableServiceUniqueId<Emit> uniqueId,
                                    ServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException {
        // Throws when no keeper is mapped for the id's type, before the keeper is asked to
        // subscribe.
        return getKeeper(uniqueId).subscribe(uniqueId, subscriber);
    }

    @NonNull
    @Override
    public <T> T obtainProxy(ProxyServiceUniqueId<T> uniqueId) throws SDKServiceKeeperException {
        // Same routing as subscribe; the keeper for proxy ids is the one built by the
        // ProxyServiceKeeper factory.
        return getKeeper(uniqueId).obtainProxy(uniqueId);
    }

    @Override
    public <Emit> boolean unsubscribe(ObservableServiceUniqueId<Emit> uniqueId,
                                      ServiceSubscriber<Emit> subscriber) throws SDKServiceKeeperException {
        return getKeeper(uniqueId).unsubscribe(uniqueId, subscriber);
    }

    @Nullable
    @Override
    public <T> T obtainProxyOrNull(ProxyServiceUniqueId<T> uniqueId) {
        // Null comes back both when no keeper is mapped and when the keeper itself finds no proxy.
        IProxyServiceKeeperExport export = findKeeper(uniqueId);
        return export == null ? null : export.obtainProxyOrNull(uniqueId);
    }

    @Override
    public <Emit> boolean unsubscribeOrFalse(ObservableServiceUniqueId<Emit> uniqueId,
                                             ServiceSubscriber<Emit> subscriber) {
        IObservableServiceKeeperExport export = findKeeper(uniqueId);
        // Mirrors subscribeOrFalse: no mapped keeper means false, never an exception.
        return export != null && export.unsubscribeOrFalse(uniqueId, subscriber);
    }

    /************************ Methods ******************************/

    /**
     * 查找对应{@link IServiceUniqueId}实现的Keeper
     *
     * @param serviceUniqueId 服务唯一标识
     */
    @NonNull
    public <ServiceKeeper extends IServiceKeeper> ServiceKeeper getKeeper(@NonNull IServiceUniqueId<ServiceKeeper> serviceUniqueId) throws SDKServiceKeeperException {
        // The id's type selects the keeper, and the id's generic parameter fixes the keeper type
        // returned to the caller.
        return getServiceKeeper(serviceUniqueId.getType());
    }

    @NonNull
    public <ServiceKeeper extends IServiceKeeper> ServiceKeeper getServiceKeeper(@NonNull ServiceUniqueIdType serviceUniqueIdType) throws SDKServiceKeeperException {
        @SuppressWarnings("unchecked")
        NLazy<IServiceKeeper> serviceKeeperLazy = keeperMap.get(serviceUniqueIdType);
        // Unlike findServiceKeeper, a missing entry throws, and the message names the requested
        // type.
        if (serviceKeeperLazy == null) {
            throw new SDKServiceKeeperException("[ServiceKeeperController]getServiceKeeper, ServiceKeeper not found with UniqueId type " + serviceUniqueIdType);
        }
        //noinspection unchecked
        return (ServiceKeeper) serviceKeeperLazy.get();
    }

    @Nullable
    public <ServiceKeeper extends IServiceKeeper> ServiceKeeper findKeeper(@NonNull IServiceUniqueId<ServiceKeeper> serviceUniqueId) {
        // Nullable counterpart of getKeeper.
        return findServiceKeeper(serviceUniqueId.getType());
    }

}
