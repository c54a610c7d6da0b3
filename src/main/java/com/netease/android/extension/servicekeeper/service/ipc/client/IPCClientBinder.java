/*
 * Connects this process to the IPC communication service and dispatches what the server sends
 * back. init binds the service. On connection the server proxy is obtained and the client attaches
 * with its serial and a wrapper around clientStub; the attach callback then reports onConnected to
 * listeners. Packs arriving on clientStub go to matching message ticks of every registered keeper.
 * An unexpected disconnect detaches and binds again, while destroy detaches, unbinds and drops all
 * keepers.
 */
package com.netease.android.extension.servicekeeper.service.ipc.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.ext.CollectionExt;
import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.base.message.IIPCMessageServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.listener.OnIPCConnectListener;
import com.netease.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;
import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCClient;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFunc;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;
import com.netease.android.extension.util.ELog;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Ipc客户端Binder，管理跟服务端的联系
 */
public class IPCClientBinder implements IIPCClientBinder {

    private Context context;
    @NonNull
    private SKCSerial serial;

    @Nullable
    private IPCServer ipcServer;
    /**
     * Copy-on-write, so onReceive, which runs on a binder thread, iterates a snapshot while
     * keepers are added or removed elsewhere.
     */
    private Set<IIPCServiceKeeper> keepers = new CopyOnWriteArraySet<>();
    /**
     * Created anew by every bindService call and cleared by detach; a null value tells the
     * disconnect handler not to reconnect.
     */
    @Nullable
    private ClientBinderWrapper binderWrapper;
    /**
     * Weak references, so registering does not keep a listener alive; cleared references stay in
     * the set and are skipped when notifying.
     */
    @Nullable
    private Set<WeakReference<OnIPCConnectListener>> listeners;
    /**
     * Binder callback given to the server inside binderWrapper; onReceive gets a tick's unique id
     * and a pack.
     */
    private final IBinder clientStub = new IPCClient.Stub() {
        @Override
        public void onReceive(String uniqueId, IPCPack p) throws RemoteException {
            ELog.debug("[IPCClientBinder]clientBinder, onReceive, type: " + uniqueId + ", p: " + p + ", pid: " + android.os.Process.myPid());
            if (CollectionExt.isEmptyCollection(keepers)) {
                return;
            }
            boolean found = false;
            // Every keeper is searched, so a pack reaches each message tick with that id in any
            // keeper. Ticks that match but are not message ticks do not count as found.
            for (IIPCServiceKeeper keeper : keepers) {
                IIPCServiceTick tick = keeper.findTick(uniqueId);
                if (tick instanceof IIPCMessageServiceTick) {
                    found = true;
                    ((IIPCMessageServiceTick) tick).onPackReceived(p);
                }
            }
            if (!found) {
                ELog.warn("[IPCClientBinder]binder.onReceive, the service uniqueId[" + uniqueId + "] not found !, bindServiceKeepers.size: " + keepers.size());
            }
        }
    };

    /**
     * 是否正在连接中，当前是否处于连接上的状态
     */
    private boolean connecting;
    private boolean connected;
    /**
     * The Android framework calls these methods on the main thread as the binding comes and goes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connected = true;
            connecting = false;
            ipcServer = IPCServer.Stub.asInterface(service);
            ELog.debug("[IPCClientBinder]serviceConnection.onServiceConnected, ipcServer: " + ipcServer);

            // bindService sets the wrapper before binding, so attach relies on it here; a missing
            // wrapper raises an exception instead of attaching without a callback target.
            if (binderWrapper == null) {
                throw new IllegalArgumentException("[" + getClass().getSimpleName() + "]serviceConnection.onServiceConnected, binderWrapper is null !");
            }
            // Listeners hear onServiceConnected as soon as the binding exists, before attaching;
            // onConnected follows only when the server runs the attach callback.
            notifyServiceConnected(name);

            try {
                if (ipcServer != null) {
                    ipcServer.attach(serial, binderWrapper, new IPCFunc.Stub() {
                        @Override
                        public void onCallback() throws RemoteException {
                            notifyConnected();
                        }
                    }
                    );
                }
            } catch (RemoteException e) {
                ELog.error("[" + getClass().getSimpleName() + "]serviceConnection.onServiceConnected error: ", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ELog.debug("[IPCClientBinder]serviceConnection, onServiceDisconnected, name: " + name);
            connected = false;
            connecting = false;
            // A null wrapper means detach already ran, so no reconnect is attempted.
            if (binderWrapper == null) {
                ELog.warn("[" + getClass().getSimpleName() + "]serviceConnection.onServiceDisconnected, binderWrapper is null !");
                return;
            }
            try {
                // Detach failures are logged and swallowed so reconnect2 still runs.
                detach();
            } catch (Throwable e) {
                ELog.error("[" + getClass().getSimpleName() + "]serviceConnection.onServiceDisconnected detach error: ", e);
            }
            reconnect2();
        }
    };

    /**
     * The serial identifies this client in attach and detach calls, and it is the route serial
     * that ticks fill into packs that lack one.
     */
    public IPCClientBinder(@NonNull Context context, @NonNull SKCSerial serial) {
        this.context = context;
        this.serial = serial;
    }

    private void bindService() {
        binderWrapper = new ClientBinderWrapper(serial, clientStub);
        IPCCommunicationAndroidService.bindService(context, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the server to drop this client and its wrapper; listeners get onDetached only when the
     * server calls back. The fields are cleared in finally, so even a failed remote call leaves
     * the client unattached and a second detach returns at once.
     */
    private void detach() throws RemoteException {
        if (ipcServer == null || binderWrapper == null) {
            return;
        }
        ELog.debug("[IPCClientBinder]detach...");
        try {
            ipcServer.detach(serial, binderWrapper, new IPCFunc.Stub() {
                @Override
                public void onCallback() throws RemoteException {
                    notifyDetached();
                }
            });
        } catch (Throwable e) {
            ELog.error("[IPCClientBinder]detach, ipcServer.detach error: ", e);
        } finally {
            this.ipcServer = null;
            this.binderWrapper = null;
        }
    }

    private void notifyConnected() {
        if (!CollectionExt.isEmptyCollection(listeners)) {
            for (WeakReference<OnIPCConnectListener> ref : listeners) {
                if (ref == null) {
                    continue;
                }
                OnIPCConnectListener listener = ref.get();
                if (listener == null) {
                    continue;
                }
                listener.onConnected();
            }
        }
    }

    private void notifyDetached() {
        if (!CollectionExt.isEmptyCollection(listeners)) {
            for (WeakReference<OnIPCConnectListener> ref : listeners) {
                if (ref == null) {
                    continue;
                }
                OnIPCConnectListener listener = ref.get();
                if (listener == null) {
                    continue;
                }
                listener.onDetached();
            }
        }
    }

    /**
     * Unlike the connected and detached notices, this one also runs from destroy, after unbinding.
     */
    protected void notifyDisconnected() {
        if (ELog.isDebug()) {
            ELog.debug("[IPCClientBinder]onServiceDisconnected...");
        }
        if (!CollectionExt.isEmptyCollection(listeners)) {
            for (WeakReference<OnIPCConnectListener> ref : listeners) {
                if (ref == null) {
                    continue;
                }
                OnIPCConnectListener listener = ref.get();
                if (listener == null) {
                    continue;
                }
                listener.onDisconnected();
            }
        }
    }

    /**
     * Listeners hear onDisconnected before a fresh bind, which creates a new wrapper around the
     * same clientStub and serial.
     */
    protected void reconnect2() {
        ELog.info("[IPCClientBinder]onServiceDisconnectedException, reconnect()...");
        notifyDisconnected();
        bindService();
    }

    @Override
    public void init() {
        bindService();
    }

    @Override
    public void destroy() {
        // Detach goes out while the binding is still held; then the service is unbound and
        // listeners hear onDisconnected. A failure skips the remaining steps, but keepers are
        // still cleared.
        try {
            detach();
            IPCCommunicationAndroidService.unbindService(context, this.serviceConnection);
            notifyDisconnected();
        } catch (Throwable e) {
            ELog.error("[IIPCClientBinder]destroy, " + "detach error, e: ", e);
        }
        keepers.clear();
    }


    @NonNull
    @Override
    public SKCSerial getSerial() {
        return serial;
    }

    @Nullable
    @Override
    public IPCServer getIpcServer() {
        return ipcServer;
    }

    @Override
    public void removeKeeper(IIPCServiceKeeper ipcServiceKeeper) {
        keepers.remove(ipcServiceKeeper);
    }

    @Override
    public void addKeeper(IIPCServiceKeeper ipcServiceKeeper) {
        keepers.add(ipcServiceKeeper);
    }

    /**
     * 连接状态监听
     */
    public void addConnectListener(OnIPCConnectListener listener) {
        // Created on first registration; before that, listeners is null.
        if (listeners == null) {
            listeners = new LinkedHashSet<>();
        }
        // Duplicates are rejected by comparing each held listener with the new one through
        // ObjectExt.isEqual, so registering the same listener twice keeps a single reference.
        for (WeakReference<OnIPCConnectListener> ref : listeners) {
            if (ObjectExt.isEqual(ref.get(), listener)) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }


    /**
     * 服务连接成功
     *
     * @param name 连接对象名称
     */
    protected void notifyServiceConnected(ComponentName name) {
        if (CollectionExt.isEmptyCollection(listeners)) {
            return;
        }
        for (WeakReference<OnIPCConnectListener> ref : listeners) {
            if (ref == null) {
                continue;
            }
            OnIPCConnectListener listener = ref.get();
            if (listener == null) {
                continue;
            }
            listener.onServiceConnected();
        }
    }
}
